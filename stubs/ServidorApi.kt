// A stand-in for the app's server (api.php), which can't be had here: a small HTTP server on this
// machine that answers the app's `POST api/api.php?accion=...` calls with JSON. Users, passes and
// access records live in memory, seeded with one user of each role, and every answer is computed
// from that state. Tests start it in-process; `main` starts it alone on a given port.
package com.example.visitasc.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

class ServidorApi(puerto: Int = 0) {

    private class Usuario(
        val id: Int, var nombre: String, var departamento: String, var correo: String,
        var usuario: String, var password: String, val rol: String
    )

    private class Pase(
        val id: Int, val usuario: Usuario, val nombreVisitante: String, val tipo: String,
        val token: String, val creacion: LocalDateTime, val expiracion: LocalDateTime?
    )

    private val usuarios = mutableListOf(
        Usuario(1, "Ana Residente", "A-101", "ana@visitas.example", "ana", "ana123", "residente"),
        Usuario(2, "Gabriel Guardia", "", "guardia@visitas.example", "guardia", "guardia123", "guardia"),
        Usuario(3, "Adriana Admin", "", "admin@visitas.example", "admin", "admin123", "admin")
    )
    private val pases = mutableListOf<Pase>()
    private val accesos = mutableListOf<Map<String, String>>()
    private val formato = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val gson = Gson()
    private val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", puerto), 0)

    val puerto: Int get() = servidor.address.port

    init {
        servidor.createContext("/api/api.php", ::atender)
        servidor.start()
    }

    fun detener() = servidor.stop(0)

    private fun atender(intercambio: HttpExchange) {
        val accion = intercambio.requestURI.query.orEmpty().split("&")
            .map { it.split("=", limit = 2) }.firstOrNull { it[0] == "accion" }?.getOrNull(1)
        val texto = intercambio.requestBody.reader().readText()
        val cuerpo = if (texto.isBlank()) JsonObject() else JsonParser.parseString(texto).asJsonObject
        val (codigo, respuesta) = responder(accion, cuerpo)
        val bytes = gson.toJson(respuesta).toByteArray()
        intercambio.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        intercambio.sendResponseHeaders(codigo, bytes.size.toLong())
        intercambio.responseBody.use { it.write(bytes) }
    }

    private fun JsonObject.texto(clave: String): String =
        get(clave)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

    private fun JsonObject.entero(clave: String): Int = texto(clave).toIntOrNull() ?: 0

    private fun fallo(mensaje: String) = 200 to mapOf("status" to "error", "mensaje" to mensaje)

    private fun exito(mensaje: String, vararg datos: Pair<String, Any?>) =
        200 to mapOf("status" to "success", "mensaje" to mensaje, *datos)

    private fun responder(accion: String?, c: JsonObject): Pair<Int, Map<String, Any?>> = synchronized(this) {
        when (accion) {
            "login" -> {
                if (c.texto("correo").isBlank() || c.texto("contrasena").isBlank()) {
                    return fallo("Ingresa tu correo y tu contraseña")
                }
                val u = usuarios.find { it.correo == c.texto("correo") && it.password == c.texto("contrasena") }
                    ?: return 401 to mapOf("status" to "error", "mensaje" to "Credenciales incorrectas")
                exito(
                    "Bienvenido, ${u.nombre}",
                    "token" to UUID.randomUUID().toString(),
                    "usuario" to mapOf("id" to u.id, "nombre" to u.nombre, "correo" to u.correo, "rol" to u.rol)
                )
            }
            "generar_qr" -> {
                val u = usuarios.find { it.id == c.entero("id_usuario") } ?: return fallo("Usuario no encontrado")
                val nombre = c.texto("nombre_visitante").trim()
                if (nombre.isEmpty()) return fallo("El nombre del visitante es obligatorio")
                val ahora = LocalDateTime.now().withNano(0)
                val tipo = c.texto("tipo_qr")
                var token: String
                do token = "QR-" + UUID.randomUUID().toString().take(8).uppercase() while (pases.any { it.token == token })
                pases += Pase(pases.size + 1, u, nombre, tipo, token, ahora, if (tipo == "temporal") ahora.plusHours(24) else null)
                exito("QR generado", "token" to token, "nombre_visitante" to nombre)
            }
            "mis_visitas" -> 200 to mapOf(
                "status" to "success",
                "visitas" to pases.filter { it.usuario.id == c.entero("id_usuario") }.map {
                    mapOf(
                        "id" to it.id, "nombre_visitante" to it.nombreVisitante, "tipo_qr" to it.tipo, "token_qr" to it.token,
                        "fecha_expiracion" to it.expiracion?.format(formato), "fecha_creacion" to it.creacion.format(formato)
                    )
                }
            )
            "consultar_qr" -> {
                val pase = pases.find { it.token == c.texto("token_qr") }
                when {
                    pase == null -> 200 to mapOf("status" to "invalid", "mensaje" to "El QR no existe")
                    pase.expiracion?.isBefore(LocalDateTime.now()) == true ->
                        200 to mapOf("status" to "expired", "mensaje" to "El QR ha expirado")
                    else -> 200 to mapOf(
                        "status" to "valid", "mensaje" to "QR válido", "nombre_visitante" to pase.nombreVisitante,
                        "departamento" to pase.usuario.departamento, "tipo_qr" to pase.tipo
                    )
                }
            }
            "registrar_acceso" -> {
                val pase = pases.find { it.token == c.texto("token_qr") } ?: return fallo("El QR no existe")
                accesos += mapOf(
                    "token_qr" to pase.token, "nombre_visitante" to c.texto("nombre_visitante"),
                    "departamento" to c.texto("departamento"), "guardia" to pase.usuario.nombre,
                    "fecha" to LocalDateTime.now().format(formato), "tipo_movimiento" to c.texto("tipo_movimiento"),
                    "resultado" to c.texto("resultado")
                )
                exito("Movimiento registrado")
            }
            "obtener_eventos" -> {
                val inicio = c.texto("fechaInicio")
                val fin = c.texto("fechaFin")
                200 to mapOf("status" to "success", "datos" to accesos.filter {
                    val dia = it.getValue("fecha").take(10)
                    (inicio.isEmpty() || dia >= inicio) && (fin.isEmpty() || dia <= fin) &&
                        c.texto("departamento").let { d -> d.isEmpty() || it["departamento"] == d } &&
                        c.texto("movimiento").let { m -> m.isEmpty() || it["tipo_movimiento"] == m }
                })
            }
            "cambiar_password" -> {
                val u = usuarios.find { it.id == c.entero("id_usuario") } ?: return fallo("Usuario no encontrado")
                if (u.password != c.texto("password_actual")) return fallo("La contraseña actual no es correcta")
                u.password = c.texto("password_nueva")
                exito("Contraseña actualizada")
            }
            "registro" -> {
                if (usuarios.any { it.correo == c.texto("correo") }) return fallo("El correo ya está registrado")
                usuarios += Usuario(
                    usuarios.maxOf { it.id } + 1, c.texto("nombre_completo"), c.texto("departamento"),
                    c.texto("correo"), c.texto("usuario"), c.texto("password"), c.texto("rol")
                )
                exito("Usuario registrado")
            }
            "actualizar_cuenta" -> {
                val u = usuarios.find { it.id == c.entero("id_usuario") } ?: return fallo("Usuario no encontrado")
                u.nombre = c.texto("nombre_completo")
                u.departamento = c.texto("departamento")
                u.correo = c.texto("correo")
                u.usuario = c.texto("usuario")
                c.texto("password").takeIf { it.isNotEmpty() }?.let { u.password = it }
                exito("Cuenta actualizada")
            }
            else -> fallo("Acción no válida")
        }
    }
}

fun main(args: Array<String>) {
    val servidor = ServidorApi(args.firstOrNull()?.toInt() ?: 8080)
    println("Servidor de prueba: -Dvisitasc.baseUrl=http://127.0.0.1:${servidor.puerto}/api/")
}
