/*
 * Body for consultarQr, sending only the QR token to look up.
 */
package com.example.visitasc.data

data class ConsultarQrRequest(val token_qr: String)
