/*
 * Reply to consultarQr; every field except status is nullable and may be missing.
 */
package com.example.visitasc.data

data class ConsultarQrResponse(
    val status: String,
    val mensaje: String?,
    val nombre_visitante: String?,
    val departamento: String?,
    val tipo_qr: String?
)
