/*
 * Visit record whose snake_case names match JSON keys without annotations.
 */
package com.example.visitasc.data

data class Visita(
    val id: Int,
    val nombre_visitante: String,
    val tipo_qr: String,
    val token_qr: String,
    val fecha_expiracion: String?,
    val fecha_creacion: String
)
