/*
 * Immutable user record with value equality from the data class.
 */
package com.example.visitasc.data

data class UsuarioData(
    val id: Int,
    val nombre: String,
    val correo: String,
    val rol: String
)
