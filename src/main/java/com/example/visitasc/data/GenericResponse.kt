/*
 * Shared status and message reply for actualizarCuenta, cambiarPassword, registrarAcceso and
 * registro.
 */
package com.example.visitasc.data

data class GenericResponse(val status: String, val mensaje: String)
