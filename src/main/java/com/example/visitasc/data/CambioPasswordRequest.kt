/*
 * Body for cambiarPassword, carrying current and new password for one user id.
 */
package com.example.visitasc.data

data class CambioPasswordRequest(
    val id_usuario: Int,
    val password_actual: String,
    val password_nueva: String
)
