/*
 * Groups the account-registration fields, all required and non-null, including the role to assign.
 */
package com.example.visitasc.data

data class RegistroRequest(
    val nombre_completo: String,
    val departamento: String,
    val correo: String,
    val usuario: String,
    val password: String,
    val rol: String
)
