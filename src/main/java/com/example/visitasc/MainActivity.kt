/*
 * Hosts the whole app in one activity whose Compose content picks a screen from a saved string
 * key, starting at "login". The login callback sets the session values (id, name, role) and logout
 * clears them, while the dashboard moves between screens by writing a new key. Each screen's
 * remote work is started from one of its callbacks in a lifecycleScope coroutine and answers
 * through the callback that screen passed in. The entry and exit guard screens share three saved
 * values that a scan fills and the later register call reads, so a scan has to come first. The
 * report screen's export writes a CSV to the cache and hands it to a share chooser.
 */
package com.example.visitasc

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.example.visitasc.ui.ColorBgDark
import com.example.visitasc.ui.CuentaScreen
import com.example.visitasc.ui.DashboardScreen
import com.example.visitasc.ui.GenerarQrScreen
import com.example.visitasc.ui.MisVisitasScreen
import com.example.visitasc.ui.ReporteEventosScreen
import com.example.visitasc.ui.ValidarSalidaScreen
import com.example.visitasc.ui.ValidarVisitaScreen
import com.example.visitasc.ui.theme.ColorBlueAccent
import com.example.visitasc.ui.theme.VisitascTheme
import java.io.File
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * Builds the content tree once; every write to the states below recomposes it, and the when
     * block then decides which screen to draw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars; the Scaffold's innerPadding, applied to the
        // Box below, keeps the screens clear of them.
        enableEdgeToEdge()

        setContent {
            VisitascTheme {

                // --- ESTADO DE NAVEGACIÓN Y SESIÓN ---
                var pantallaActual by rememberSaveable { mutableStateOf("login") }
                // While logged out, userRol and userNombre are empty and userId is 0, and logout
                // writes those same values back; rememberSaveable keeps them and the screen key
                // across activity recreation, so a rotated activity stays on the same screen and
                // session.
                var userRol by rememberSaveable { mutableStateOf("") }
                var userNombre by rememberSaveable { mutableStateOf("") }

                // The value 0 stands for no session; this id reaches generar_qr, mis_visitas and
                // cuenta as hostUserId.
                var userId by rememberSaveable { mutableStateOf(0) }

                // Estados para guardar las validaciones del guardia temporalmente
                val nombreEscaneado = rememberSaveable { mutableStateOf("") }
                // These MutableState objects are handed to the helpers themselves, not their
                // values, which is how a value written during a scan is still there for the later
                // register call; the entry and exit screens share all three.
                val deptoEscaneado = rememberSaveable { mutableStateOf("") }
                val tokenEscaneadoActual = rememberSaveable { mutableStateOf("") }

                Scaffold(modifier = Modifier.fillMaxSize(), containerColor = ColorBgDark) { innerPadding ->
                    Box(modifier = Modifier.padding(innerPadding)) {
                        // A key with no branch falls to the empty else and leaves a blank area,
                        // because nothing there sets the key again.
                        when (pantallaActual) {

                            "login" -> LoginScreen(
                                onSuccess = { id, nombre, rol ->
                                    userId = id
                                    userNombre = nombre
                                    userRol = rol
                                    pantallaActual = "dashboard"
                                },
                                onLogin = { correo, password, onSuccess, onError ->
                                    lifecycleScope.launch {
                                        // The coroutine belongs to lifecycleScope, so it is
                                        // cancelled if the activity is destroyed before
                                        // iniciarSesion finishes.
                                        iniciarSesion(this@MainActivity, correo, password, onSuccess, onError)
                                    }
                                }
                            )

                            "dashboard" -> DashboardScreen(
                                rol = userRol,
                                nombre = userNombre,
                                onNavigate = { destino -> pantallaActual = destino },
                                onLogout = {
                                    userId = 0
                                    userNombre = ""
                                    userRol = ""
                                    pantallaActual = "login"
                                }
                            )

                            "generar_qr" -> GenerarQrScreen(
                                hostUserId = userId,
                                onBack = { pantallaActual = "dashboard" },
                                onCrearVisita = { visitante, tipo, onResultado ->
                                    lifecycleScope.launch {
                                        // userId is read when the coroutine runs, and it is the
                                        // same state the screen received as hostUserId.
                                        generarQr(this@MainActivity, visitante, tipo, userId, onResultado)
                                    }
                                }
                            )

                            "validar_visita" -> ValidarVisitaScreen(
                                onBack = { pantallaActual = "dashboard" },
                                onScan = { token, onEncontrado ->
                                    // Los datos del acceso escaneado se guardan en el estado
                                    lifecycleScope.launch {
                                        // The scan stores token, name and department in
                                        // activity-level state, and registrarAcceso reads them
                                        // back. A visit can only be registered after a scan has
                                        // filled these values, which outlive a recreated activity.
                                        consultarQrEntrada(token, onEncontrado, tokenEscaneadoActual, nombreEscaneado, deptoEscaneado)
                                    }
                                },
                                onRegistrarAcceso = { _, tipoAcceso, onResultado ->
                                    lifecycleScope.launch {
                                        // The screen's first argument is dropped; the token
                                        // registered is whatever consultarQrEntrada last stored in
                                        // tokenEscaneadoActual.
                                        registrarAcceso(tipoAcceso, onResultado, tokenEscaneadoActual, nombreEscaneado, deptoEscaneado)
                                    }
                                }
                            )

                            "reporte_eventos" -> ReporteEventosScreen(
                                onBack = { pantallaActual = "dashboard" },
                                onFetchReporte = { filtros, callback ->
                                    lifecycleScope.launch {
                                        // The filters come from the screen and the activity is
                                        // passed along; results reach the screen only through
                                        // callback.
                                        consultarReporte(filtros, callback, this@MainActivity)
                                    }
                                },
                                onExportarCSV = { registrosAExportar ->
                                    if (registrosAExportar.isEmpty()) {
                                        // An empty list leaves the lambda through the labelled
                                        // return before any file is written, so an earlier export
                                        // in the cache is left as it was.
                                        Toast.makeText(this@MainActivity, "No hay datos para exportar", Toast.LENGTH_SHORT).show()
                                        return@ReporteEventosScreen
                                    }

                                    // Entrecomilla cada campo para que comas, comillas o saltos de línea no rompan las columnas
                                    fun campoCsv(valor: String?): String = "\"" + (valor ?: "").replace("\"", "\"\"") + "\""

                                    // Si hay datos, construimos el texto CSV
                                    val sb = StringBuilder()
                                    sb.append("Token,Nombre Visitante,Departamento,Movimiento,Hora\n")

                                    for (reg in registrosAExportar) {
                                        // Each record gives five quoted fields to match the five
                                        // header columns; for example a name Ana "Rí" becomes "Ana
                                        // ""Rí""" and a null department becomes "", so the column
                                        // count holds.
                                        sb.append("${campoCsv(reg.tokenQr)},")
                                        sb.append("${campoCsv(reg.nombreVisitante)},")
                                        sb.append("${campoCsv(reg.departamento)},")
                                        sb.append("${campoCsv(reg.tipoMovimiento)},")
                                        // The last field ends the row with a newline instead of a
                                        // comma.
                                        sb.append("${campoCsv(reg.hora)}\n")
                                    }

                                    val csvText = sb.toString()

                                    try {
                                        // The file name is fixed, so each export overwrites the
                                        // previous report in the app's cache directory.
                                        val cachePath = File(cacheDir, "Reporte_Visitas.csv")
                                        // writeText replaces any earlier content and encodes the
                                        // text as UTF-8.
                                        cachePath.writeText(csvText)

                                        // getUriForFile throws IllegalArgumentException when no
                                        // provider with this authority is declared or the cache
                                        // file lies outside its configured paths; the catch below
                                        // turns that into a toast.
                                        val contentUri = FileProvider.getUriForFile(
                                            this@MainActivity,
                                            "${packageName}.fileprovider",
                                            cachePath
                                        )

                                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                                            type = "text/csv"
                                            putExtra(Intent.EXTRA_STREAM, contentUri)
                                            // Without this flag the receiving app could not open
                                            // the content URI, because the file stays private to
                                            // this app.
                                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        }

                                        // If no app can handle the chooser's intent, startActivity
                                        // throws and the same catch reports it.
                                        startActivity(Intent.createChooser(shareIntent, "Compartir reporte con:"))

                                    } catch (e: Exception) {
                                        // e.message can be null, in which case the toast shows the
                                        // text "null".
                                        Toast.makeText(this@MainActivity, "Error al generar CSV: ${e.message}", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            )

                            "mis_visitas" -> MisVisitasScreen(
                                hostUserId = userId,
                                onBack = { pantallaActual = "dashboard" },
                                onCargarVisitas = { idUser, onResultado ->
                                    lifecycleScope.launch {
                                        // The id used here is the one the screen passes back, not
                                        // the userId state read directly.
                                        cargarMisVisitas(this@MainActivity, idUser, onResultado)}
                                }
                            )

                            "cuenta" -> CuentaScreen(
                                hostUserId = userId,
                                onBack = { pantallaActual = "dashboard" },
                                onActualizarPerfil = { cuentaId, passActual, passNueva, onResultado ->
                                    lifecycleScope.launch {
                                        // The account id comes from the screen's callback, which
                                        // received userId as hostUserId.
                                        cambiarPassword(cuentaId, passActual, passNueva, onResultado)
                                    }
                                }
                            )

                            "validar_salida" -> ValidarSalidaScreen(
                                onBack = { pantallaActual = "dashboard" },
                                onBuscarPorToken = { token, onResultado ->
                                    // Los datos del acceso escaneado se guardan en el estado
                                    lifecycleScope.launch {
                                        // This writes the same three states the entry scan uses,
                                        // replacing any values left from an earlier entry or exit
                                        // scan.
                                        consultarQrSalida(token, onResultado, tokenEscaneadoActual, nombreEscaneado, deptoEscaneado)
                                    }
                                },
                                onConfirmarSalida = { _, onResultado ->
                                    lifecycleScope.launch {
                                        // This also ignores the screen's argument and relies on
                                        // the values stored by consultarQrSalida.
                                        registrarSalida(onResultado, tokenEscaneadoActual, nombreEscaneado, deptoEscaneado)
                                    }
                                }
                            )

                            "usuarios" -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                // Screen for the "usuarios" key, drawn inline: a message and a
                                // single button.
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text("Módulo de Administración en desarrollo", color = androidx.compose.ui.graphics.Color.White)
                                    Spacer(Modifier.height(16.dp))
                                    // Going back only changes the screen key; the session values
                                    // stay as they are.
                                    Button(onClick = { pantallaActual = "dashboard" }, colors = ButtonDefaults.buttonColors(containerColor = ColorBlueAccent)) { Text("Volver") }
                                }
                            }

                            else -> {}
                        }
                    }
                }
            }
        }
    }
}
