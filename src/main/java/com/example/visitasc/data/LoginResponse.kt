package com.example.visitasc.data

/**
 * Respuesta del login.
 * - status: estado de la operación.
 * - mensaje: mensaje descriptivo para mostrar al usuario o log.
 * - token: token opcional.
 * - usuario: información del usuario, opcional.
 */
data class LoginResponse(
    val status: String,
    val mensaje: String,
    val token: String?,
    val usuario: UsuarioData?
)
