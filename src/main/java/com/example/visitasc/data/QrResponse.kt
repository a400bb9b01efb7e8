/*
 * Carries a QR reply, where token and visitor name may be null.
 */
package com.example.visitasc.data

data class QrResponse(
    val status: String,
    val mensaje: String,
    val token: String?,
    val nombre_visitante: String?
)
