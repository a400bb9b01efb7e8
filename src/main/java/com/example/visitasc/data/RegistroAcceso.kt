package com.example.visitasc.data

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "guardia" is read into residente.
 */
data class RegistroAcceso(
    @SerializedName("token_qr") val tokenQr: String? = "",
    @SerializedName("nombre_visitante") val nombreVisitante: String? = "",
    @SerializedName("departamento") val departamento: String? = "",
    @SerializedName("guardia") val residente: String? = "",
    @SerializedName("fecha") val fechaCompleta: String? = "",
    @SerializedName("tipo_movimiento") val tipoMovimiento: String? = ""
) {
    // Extraemos solo la parte de la fecha (antes del primer espacio)
    val fecha: String get() {
        // Null or space-free values come back whole as the date, with null as empty.
        return if (fechaCompleta.isNullOrEmpty() || !fechaCompleta.contains(" ")) {
            fechaCompleta ?: ""
        } else {
            fechaCompleta.substringBefore(" ")
        }
    }

    // Extraemos solo la parte de la hora (después del primer espacio)
    val hora: String get() {
        return if (fechaCompleta.isNullOrEmpty() || !fechaCompleta.contains(" ")) {
            ""
        } else {
            // Only the first space splits, so "a b c" gives hour "b c".
            fechaCompleta.substringAfter(" ")
        }
    }
}
