/*
 * Report query filters, serialized by Gson under matching JSON keys.
 */
package com.example.visitasc.data

import com.google.gson.annotations.SerializedName

/**
 * Filters default to null, which a default Gson instance omits when serializing.
 */
data class ReporteRequest(
    @SerializedName("fechaInicio")
    val fechaInicio: String? = null,
    
    @SerializedName("fechaFin")
    val fechaFin: String? = null,
    
    @SerializedName("departamento")
    val departamento: String? = null,
    
    @SerializedName("movimiento")
    val movimiento: String? = null
)
