/*
 * Request body for ApiService.actualizarCuenta; password defaults to null when not given.
 */
package com.example.visitasc.data

data class ActualizarCuentaRequest(
    val id_usuario: Int,
    val nombre_completo: String,
    val departamento: String,
    val correo: String,
    val usuario: String,
    val password: String? = null
)
