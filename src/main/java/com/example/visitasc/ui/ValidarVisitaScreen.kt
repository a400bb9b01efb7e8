/*
 * Provides the guard's entry and exit screens as thin wrappers around one private form. The form
 * takes a token, looks it up with onBuscar, and when a visit comes back shows it with a button
 * that calls onConfirmar. The entry wrapper adapts its access callback by fixing the movement
 * type; the exit wrapper passes its confirm callback as it is.
 */
package com.example.visitasc.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.example.visitasc.data.VisitaData

@Composable
fun ValidarVisitaScreen(
    onBack: () -> Unit,
    onScan: (String, (String?, String?, VisitaData?) -> Unit) -> Unit,
    onRegistrarAcceso: (String, String, (Boolean) -> Unit) -> Unit
) = ValidacionPorToken("Validar Entrada", "Registrar Entrada", "Entrada registrada", onBack, onScan) { token, onResultado ->
    onRegistrarAcceso(token, "entrada", onResultado)
}

@Composable
fun ValidarSalidaScreen(
    onBack: () -> Unit,
    onBuscarPorToken: (String, (String?, String?, VisitaData?) -> Unit) -> Unit,
    onConfirmarSalida: (String, (Boolean) -> Unit) -> Unit
) = ValidacionPorToken("Validar Salida", "Confirmar Salida", "Salida registrada", onBack, onBuscarPorToken, onConfirmarSalida)

/**
 * The token field stands in for the camera scanner. A lookup shows the server's message and, for a
 * valid pass, the visitor with the button that registers the movement.
 */
@Composable
private fun ValidacionPorToken(
    titulo: String,
    textoBoton: String,
    textoRegistrado: String,
    onBack: () -> Unit,
    onBuscar: (String, (String?, String?, VisitaData?) -> Unit) -> Unit,
    onConfirmar: (String, (Boolean) -> Unit) -> Unit
) {
    // rememberSaveable keeps the token, the found visit and the message across activity
    // recreation. This requires VisitaData to be storable in a Bundle.
    var token by rememberSaveable { mutableStateOf("") }
    var visita by rememberSaveable { mutableStateOf<VisitaData?>(null) }
    var mensaje by rememberSaveable { mutableStateOf<String?>(null) }

    PanelPantalla(titulo, "Escribe o escanea el token del pase", onBack) {
        CampoOscuro(token, { token = it }, "Token del QR")
        // Surrounding spaces are trimmed from the token before the lookup, and the status argument
        // of the reply is ignored.
        Button(
            onClick = {
                onBuscar(token.trim()) { _, respuesta, encontrada ->
                    visita = encontrada
                    // A failed lookup sets visita to null, which hides the card and the confirm
                    // button, and its message replaces any earlier one.
                    mensaje = respuesta
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text("Consultar") }
        visita?.let {
            Tarjeta {
                Text(it.nombreVisita, color = Color.White, fontWeight = FontWeight.Bold)
                Text("Departamento: ${it.departamento}", color = Color.Gray)
                Text("Tipo: ${it.tipo}", color = Color.Gray)
            }
            // The confirm call reads the field again, so a token edited after the lookup is the
            // one sent. Its result text replaces the lookup message.
            Button(
                onClick = { onConfirmar(token.trim()) { exito -> mensaje = if (exito) textoRegistrado else "No se pudo registrar" } },
                modifier = Modifier.fillMaxWidth()
            ) { Text(textoBoton) }
        }
        mensaje?.let { Text(it, color = Color.White) }
    }
}
