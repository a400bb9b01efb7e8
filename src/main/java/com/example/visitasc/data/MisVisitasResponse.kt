package com.example.visitasc.data

// respuesta (lista)
data class MisVisitasResponse(
    val status: String,
    val visitas: List<Visita>
)
