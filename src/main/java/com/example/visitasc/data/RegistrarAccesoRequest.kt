/*
 * Builds the body for recording an access, and Gson writes each field under its snake_case key, so
 * tipoMovimiento is sent as tipo_movimiento.
 */
package com.example.visitasc.data

import com.google.gson.annotations.SerializedName

/**
 * resultado is "aprobado" unless the caller passes another value.
 */
data class RegistrarAccesoRequest(
    @SerializedName("token_qr") val token_qr: String,
    @SerializedName("nombre_visitante") val nombre_visitante: String,
    @SerializedName("departamento") val departamento: String,
    @SerializedName("resultado") val resultado: String = "aprobado",
    @SerializedName("tipo_movimiento") val tipoMovimiento: String
)
