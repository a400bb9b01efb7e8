/*
 * Runs each user task end to end through MainActivity. The tasks are login, the role-based home,
 * generating and listing passes, and validating entry and exit. They also include the access log
 * with search, date range, movement filter and CSV export, the password change, the admin
 * placeholder, and the registration and account-update endpoints. Setup data goes straight through
 * the API, and results are checked on screen and by reading them back from the server.
 */
package com.example.visitasc

import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.example.visitasc.data.ActualizarCuentaRequest
import com.example.visitasc.data.GenerarQrRequest
import com.example.visitasc.data.MisVisitasRequest
import com.example.visitasc.data.RegistrarAccesoRequest
import com.example.visitasc.data.RegistroRequest
import com.example.visitasc.data.ReporteRequest
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** One test for each job of JOBS.md, from MainActivity's login screen on. */
class TrabajosTest : PruebaApp() {

    /**
     * Registers a user whose username is the part of the email before the at sign and whose
     * password is always clave1.
     */
    private fun registrar(nombre: String, correo: String, departamento: String = "C-303", rol: String = "residente") =
        api { registro(request = RegistroRequest(nombre, departamento, correo, correo.substringBefore("@"), "clave1", rol)) }

    /**
     * Creates a temporal pass for the given user and returns its token, failing if no token came
     * back.
     */
    private fun pase(idUsuario: Int, visitante: String) =
        api { generarQr(request = GenerarQrRequest(idUsuario, visitante, "temporal")) }.token!!

    @Test
    fun iniciarSesion() {
        // A wrong password and then empty fields each get their own toast before the valid login
        // reaches the home screen.
        entrar("ana@visitas.example", "equivocada")
        esperarToast("El correo o la contraseña son incorrectos. Por favor, verifica tus datos.")
        entrar("", "")
        esperarToast("Ingresa tu correo y tu contraseña")
        entrar("ana@visitas.example", "ana123")
        esperar("Hola, Ana Residente")
        assertTrue(hay("Rol: residente"))
    }

    @Test
    fun panelPorRolYCerrarSesion() {
        entrar("guardia@visitas.example", "guardia123")
        esperar("Hola, Gabriel Guardia")
        // The guard sees its three destinations plus the account entry and no resident action.
        // After logout the resident sees the reverse.
        assertTrue(listOf("Validar Entrada", "Validar Salida", "Bitácora de Accesos", "Mi Cuenta").all(::hay))
        assertFalse(hay("Generar QR"))
        pulsar("Cerrar Sesión")
        esperar("Ingresar")
        entrar("ana@visitas.example", "ana123")
        esperar("Hola, Ana Residente")
        assertTrue(listOf("Generar QR", "Mis Visitas", "Mi Cuenta").all(::hay))
        assertFalse(hay("Validar Entrada"))
    }

    @Test
    fun generarQr() {
        entrar("ana@visitas.example", "ana123")
        esperar("Generar QR")
        pulsar("Generar QR")
        // A configuration change recreates the activity; the session and the screen stay.
        app.activityRule.scenario.recreate()
        escribir("Nombre del visitante", "Visitante Tres")
        pulsar("Permanente")
        pulsar("Generar Pase")
        esperar("QR-")
        // Reads user 1's passes back from the server to confirm the chosen type was sent. A
        // permanent pass carries no expiration.
        val visita = api { obtenerMisVisitas(request = MisVisitasRequest(1)) }.visitas.single { it.nombre_visitante == "Visitante Tres" }
        assertEquals("permanente", visita.tipo_qr)
        assertNull(visita.fecha_expiracion)
        assertTrue(hay(visita.token_qr))
        app.onNodeWithContentDescription("Código QR").assertExists()
    }

    @Test
    fun misVisitas() {
        registrar("Marta Mis Visitas", "marta@visitas.example")
        entrar("marta@visitas.example", "clave1")
        esperar("Mis Visitas")
        pulsar("Mis Visitas")
        // A new user has no passes, so the empty-state text shows. The pass is then created behind
        // the screen through the API.
        esperar("Aún no has generado visitas")
        val token = pase(idDe("marta@visitas.example", "clave1"), "Visitante Cuatro")
        // Going back and reopening makes the screen load again, which is what brings in the new
        // pass.
        app.onNodeWithContentDescription("Atrás").performClick()
        pulsar("Mis Visitas")
        esperar("Visitante Cuatro")
        assertTrue(hay("TEMPORAL • $token"))
        // For a temporal pass the expiration line shows a date instead of the no-expiration text.
        assertTrue(hay("Expira: 2"))
    }

    @Test
    fun validarEntrada() {
        val token = pase(1, "Visitante Cinco")
        entrar("guardia@visitas.example", "guardia123")
        esperar("Validar Entrada")
        pulsar("Validar Entrada")
        // An unknown token comes first, to show the server's message without a visit card.
        escribir("Token del QR", "QR-NOEXISTE")
        pulsar("Consultar")
        esperar("El QR no existe")
        escribir("Token del QR", token)
        pulsar("Consultar")
        esperar("Visitante Cinco")
        // Recreating after the lookup checks that the found visit survives, since the card lines
        // must still be there.
        app.activityRule.scenario.recreate()
        assertTrue(hay("Departamento: A-101") && hay("Tipo: temporal"))
        pulsar("Registrar Entrada")
        esperar("Entrada registrada")
        // The log entry for this token must be an entrada with the pass's visitor and user 1's
        // department.
        val registro = api { obtenerReporte(request = ReporteRequest()) }.registros!!.single { it.tokenQr == token }
        assertEquals(listOf("entrada", "Visitante Cinco", "A-101"), listOf(registro.tipoMovimiento, registro.nombreVisitante, registro.departamento))
    }

    @Test
    fun validarSalida() {
        val token = pase(1, "Visitante Seis")
        entrar("guardia@visitas.example", "guardia123")
        esperar("Validar Salida")
        pulsar("Validar Salida")
        escribir("Token del QR", token)
        pulsar("Consultar")
        esperar("Visitante Seis")
        pulsar("Confirmar Salida")
        esperar("Salida registrada")
        val registro = api { obtenerReporte(request = ReporteRequest()) }.registros!!.single { it.tokenQr == token }
        assertEquals("salida", registro.tipoMovimiento)
    }

    /** An entry and an exit of one visitor, for a resident of their own, then the guard's log. */
    private fun abrirBitacora(visitante: String, residente: String, departamento: String) {
        // Each call uses its own department, which keeps the resident's email unique: D-707 gives
        // d-707 as the local part.
        val correo = "${departamento.lowercase()}@visitas.example"
        registrar(residente, correo, departamento)
        val token = pase(idDe(correo, "clave1"), visitante)
        for (movimiento in listOf("entrada", "salida")) {
            // Both movements are registered directly through the API, so the log shows one ENTRADA
            // row and one SALIDA row for this visitor.
            api { registrarAcceso(request = RegistrarAccesoRequest(token, visitante, departamento, "aprobado", movimiento)) }
        }
        entrar("guardia@visitas.example", "guardia123")
        esperar("Bitácora de Accesos")
        pulsar("Bitácora de Accesos")
    }

    /**
     * Targets the only editable node on the log screen, the search box; onNode fails if more than
     * one node matches.
     */
    private fun buscar(texto: String) = app.onNode(hasSetTextAction()).performTextReplacement(texto)

    private fun filas(movimiento: String) = app.onAllNodesWithText(movimiento).fetchSemanticsNodes().size

    @Test
    fun bitacoraDeAccesos() {
        abrirBitacora("Visitante Siete", "Rosa Residente Siete", "D-707")
        // The same two rows must come back when searching by the visitor in lower case, by the
        // department in lower case and by the resident's name.
        for (texto in listOf("visitante siete", "d-707", "Rosa Residente Siete")) {
            buscar(texto)
            esperar("Visitante Siete")
            assertEquals(1, filas("ENTRADA"))
            assertEquals(1, filas("SALIDA"))
        }
        // The dates bound the range inclusively: the log holds today's movements only.
        val hoy = LocalDate.now()
        // Each step finds the date box by its current label. Setting Fecha Fin to yesterday
        // empties the list. Then the box now showing yesterday is set back to today and the rows
        // return. The same is done with Fecha Inicio and tomorrow.
        for ((campo, dia, filasEsperadas) in listOf(
            Triple("Fecha Fin", hoy.minusDays(1), 0), Triple(hoy.minusDays(1).toString(), hoy, 1),
            Triple("Fecha Inicio", hoy.plusDays(1), 0), Triple(hoy.plusDays(1).toString(), hoy, 1)
        )) {
            elegirDia(campo, dia)
            assertEquals(filasEsperadas, filas("ENTRADA"))
        }
        // Opens the movement filter from its default label and picks exits only.
        pulsar("Movimientos: TODOS")
        pulsar("Movimientos: SALIDAS")
        app.waitForIdle()
        assertEquals(0, filas("ENTRADA"))
        assertEquals(1, filas("SALIDA"))
    }

    /** Opens the date box showing etiqueta and types dia in the dialog's text input. */
    private fun elegirDia(etiqueta: String, dia: LocalDate) {
        pulsar(etiqueta)
        // The date picker may open in calendar mode, so it is switched to text input only when
        // that button is present.
        if (app.onAllNodesWithContentDescription("Switch to text input mode").fetchSemanticsNodes().isNotEmpty()) {
            app.onNodeWithContentDescription("Switch to text input mode").performClick()
        }
        // The date is typed as month, day and four-digit year with no separators.
        escribir("Date", dia.format(DateTimeFormatter.ofPattern("MMddyyyy")))
        pulsar("Aceptar")
        app.waitForIdle()
    }

    @Test
    fun exportarCsv() {
        // The visitor name starts with = and contains quotes, to check how each export escapes it.
        abrirBitacora("=Suma \"uno\"", "Residente Ocho", "E-808")
        buscar("nadie-coincide")
        esperar("No hay eventos registrados")
        pulsar("CSV")
        // With no rows, both the last toast and an earlier one report that there is nothing to
        // export; showedToast searches every toast shown.
        assertEquals("No hay datos para exportar", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowToast.showedToast("No hay registros para exportar"))

        buscar("E-808")
        esperar("ENTRADA")
        pulsar("CSV")
        val descargas = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val resolver = app.activity.contentResolver
        // Takes the newest Downloads entry, which is the file the export just wrote.
        val id = resolver.query(descargas, arrayOf(MediaStore.MediaColumns._ID), null, null, null)!!.use { it.moveToLast(); it.getLong(0) }
        val lineasDescargas = resolver.openInputStream(ContentUris.withAppendedId(descargas, id))!!.reader().readLines()
        assertEquals("Token,Visitante,Departamento,Guardia/Residente,Movimiento,Fecha,Hora", lineasDescargas[0])
        // The header plus the entry row and the exit row.
        assertEquals(3, lineasDescargas.size)
        // In the Downloads file every field is quoted, inner quotes are doubled, and a leading =
        // gets an apostrophe in front.
        assertTrue(lineasDescargas[1].contains("\"'=Suma \"\"uno\"\"\",\"E-808\",\"Residente Ocho\",\"entrada\""))

        val lineasCache = File(app.activity.cacheDir, "Reporte_Visitas.csv").readLines()
        // The cache copy has its own five-column header and also three lines.
        assertEquals(listOf("Token,Nombre Visitante,Departamento,Movimiento,Hora", 3), listOf(lineasCache[0], lineasCache.size))
        // Here the quotes are doubled as well, but the leading = is kept without an apostrophe.
        assertTrue(lineasCache[2].contains("\"=Suma \"\"uno\"\"\",\"E-808\",\"salida\""))

        // The export then starts a chooser whose wrapped share intent carries the file as a
        // content URI under the app's FileProvider authority.
        val selector = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, selector.action)
        val compartido = selector.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("com.example.visitasc.fileprovider", compartido.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority)
    }

    @Test
    fun cambiarPassword() {
        registrar("Carla Cuenta", "carla@visitas.example")
        entrar("carla@visitas.example", "clave1")
        esperar("Mi Cuenta")
        pulsar("Mi Cuenta")
        // The server rejects a wrong current password and its message is shown. Retrying with the
        // right one succeeds, and a later login with clave2 proves the change was stored.
        escribir("Contraseña actual", "otra")
        escribir("Nueva contraseña", "clave2")
        escribir("Confirmar contraseña", "clave2")
        pulsar("Actualizar Contraseña")
        esperar("La contraseña actual no es correcta")
        escribir("Contraseña actual", "clave1")
        pulsar("Actualizar Contraseña")
        esperar("¡Contraseña actualizada correctamente en la Base de Datos!")
        app.onNodeWithContentDescription("Atrás").performClick()
        pulsar("Cerrar Sesión")
        entrar("carla@visitas.example", "clave2")
        esperar("Hola, Carla Cuenta")
    }

    @Test
    fun moduloDeUsuarios() {
        entrar("admin@visitas.example", "admin123")
        esperar("Usuarios")
        assertTrue(hay("Bitácora de Accesos"))
        pulsar("Usuarios")
        // The admin's Usuarios entry only leads to a placeholder, and Volver returns to the home
        // screen.
        esperar("Módulo de Administración en desarrollo")
        pulsar("Volver")
        esperar("Hola, Adriana Admin")
    }

    @Test
    fun registrarUsuario() {
        assertEquals("success", registrar("Raúl Registro", "raul@visitas.example", rol = "guardia").status)
        // A second registration with the same email is refused with status error, whatever the
        // name and role.
        assertEquals("error", registrar("Otro Raúl", "raul@visitas.example").status)
        entrar("raul@visitas.example", "clave1")
        esperar("Hola, Raúl Registro")
        assertTrue(hay("Rol: guardia"))
    }

    @Test
    fun actualizarCuenta() {
        registrar("Lucía Antes", "lucia@visitas.example")
        val id = idDe("lucia@visitas.example", "clave1")
        val cambio = ActualizarCuentaRequest(id, "Lucía Después", "F-909", "lucia2@visitas.example", "lucia2", "clave3")
        assertEquals("success", api { actualizarCuenta(request = cambio) }.status)
        // The second update sends a null password. The later login with clave3 and the new email
        // shows that the name changed while the password stayed.
        api { actualizarCuenta(request = cambio.copy(nombre_completo = "Lucía Final", password = null)) }
        entrar("lucia2@visitas.example", "clave3")
        esperar("Hola, Lucía Final")
    }
}
