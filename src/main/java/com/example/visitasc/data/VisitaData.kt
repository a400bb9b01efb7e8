/*
 * Serializable visit record; unset fields default to id 0 and status activo.
 */
package com.example.visitasc.data

import java.io.Serializable

data class VisitaData(
    val id: Int = 0,
    val nombreVisita: String,
    val tipo: String,
    val departamento: String = "",
    val statusQr: String = "activo"
) : Serializable
