package com.example.visitasc.data

// petición
data class MisVisitasRequest(val id_usuario: Int)
