/*
 * Body for generarQr, naming the visitor and QR type for a user id.
 */
package com.example.visitasc.data

data class GenerarQrRequest(
    val id_usuario: Int,
    val nombre_visitante: String,
    val tipo_qr: String
)
