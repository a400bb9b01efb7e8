package com.example.visitasc.data

// Modelo para el envío de datos
data class LoginRequest(val correo: String, val contrasena: String)
