/*
 * Report reply in which the JSON key datos fills registros.
 */
package com.example.visitasc.data

import com.google.gson.annotations.SerializedName

/**
 * Gson ignores these Kotlin defaults, so missing fields stay null.
 */
data class ReporteResponse(
    @SerializedName("status")
    val status: String,
    
    @SerializedName("datos")
    val registros: List<RegistroAcceso>? = emptyList()
)
