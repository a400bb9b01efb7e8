/*
 * Checks rules that sit below the screens. It covers how RegistroAcceso splits its date and time,
 * and that a failed QR lookup leaves the previous visitor in place. It also covers how login and
 * both QR lookups report a server error and a lost connection.
 */
package com.example.visitasc

import androidx.compose.runtime.mutableStateOf
import com.example.visitasc.data.RegistroAcceso
import com.example.visitasc.stubs.ServidorApi
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules and error paths that the jobs rest on, beside the job tests. */
class ReglasTest : PruebaApp() {

    private val consultas = listOf(::consultarQrEntrada, ::consultarQrSalida)

    @Test
    fun fechaYHoraSeParteEnElPrimerEspacio() {
        // The value is split at the first space. Text without a space gives an empty time, null
        // gives two empty strings, and everything after the first space stays in the time.
        val casos = listOf(
            "2026-12-15 08:30:00" to listOf("2026-12-15", "08:30:00"),
            "2026-12-15" to listOf("2026-12-15", ""),
            null to listOf("", ""),
            "2026-12-15 08:30 p.m." to listOf("2026-12-15", "08:30 p.m.")
        )
        for ((valor, partes) in casos) {
            val registro = RegistroAcceso(fechaCompleta = valor)
            assertEquals(partes, listOf(registro.fecha, registro.hora))
        }
    }

    @Test
    fun consultaNoValidaConservaElPaseAnterior() {
        for (consultar in consultas) {
            val token = mutableStateOf("QR-PREVIO")
            val nombre = mutableStateOf("Visitante Previo")
            val depto = mutableStateOf("A-101")
            var recibido = listOf<Any?>()
            // A token the test server does not know, sent through both lookup functions with
            // states that hold an earlier pass.
            runBlocking { consultar("QR-NOEXISTE", { s, m, v -> recibido = listOf(s, m, v) }, token, nombre, depto) }
            assertEquals(listOf("invalid", "El QR no existe", null), recibido)
            assertEquals(listOf("QR-NOEXISTE", "Visitante Previo", "A-101"), listOf(token.value, nombre.value, depto.value))
        }
    }

    @Test
    fun fallasDelServidor() {
        val puerto = servidor.puerto
        servidor.detener()
        // A server bound to the same port that answers every path with HTTP 500 and no body.
        val averiado = HttpServer.create(InetSocketAddress("127.0.0.1", puerto), 0)
        averiado.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        averiado.start()
        try {
            entrar("ana@visitas.example", "ana123")
            esperarToast("Problema temporal en el servidor. Por favor, intenta de nuevo más tarde.")
            for (consultar in consultas) {
                var recibido = listOf<Any?>()
                runBlocking { consultar("QR-X", { s, m, v -> recibido = listOf(s, m, v) }, mutableStateOf(""), mutableStateOf(""), mutableStateOf("")) }
                assertEquals(listOf("error", null), listOf(recibido[0], recibido[2]))
                assertTrue(recibido[1].toString().startsWith("Error de red: HTTP 500"))
            }
            // With nothing listening on the port, the next login cannot connect, so the connection
            // message appears instead of the server-error one.
            averiado.stop(0)
            pulsar("Ingresar")
            esperarToast("No se pudo conectar. Verifica tu conexión a internet.")
        } finally {
            averiado.stop(0)
            // A fresh test server on the original port, so later tests keep using the base URL set
            // once in the companion.
            servidor = ServidorApi(puerto)
        }
    }
}
