/*
 * Builds a visitor pass. The user types a name, picks temporal or permanente with two toggle
 * buttons and taps Generar Pase, which calls onCrearVisita. Whatever string comes back is kept in
 * resultado, shown as text, and drawn by CodigoQr as a QR matrix on a canvas.
 */
package com.example.visitasc.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Visitor's name and pass type; onCrearVisita answers with the token (or the server's message),
 * shown as text and as a QR code. The pass is made for the logged-in user, whose id MainActivity
 * sends itself.
 */
@Composable
fun GenerarQrScreen(
    hostUserId: Int,
    onBack: () -> Unit,
    onCrearVisita: (String, String, (String) -> Unit) -> Unit
) {
    var nombre by remember { mutableStateOf("") }
    // Starts as "temporal", so a pass is temporal unless the other button is tapped.
    var tipo by remember { mutableStateOf("temporal") }
    var resultado by remember { mutableStateOf<String?>(null) }

    PanelPantalla("Generar QR", "Pase para tu visitante", onBack) {
        CampoOscuro(nombre, { nombre = it }, "Nombre del visitante")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The selected option gets the darker container and white text. Only the first letter
            // of each label is capitalized, giving Temporal and Permanente.
            for (opcion in listOf("temporal", "permanente")) {
                Button(
                    onClick = { tipo = opcion },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (tipo == opcion) ColorBgDark else ColorInputDark,
                        contentColor = if (tipo == opcion) Color.White else Color.Gray
                    )
                ) { Text(opcion.replaceFirstChar { it.uppercase() }) }
            }
        }
        // The name is sent as typed, with no trimming or empty check here. Every tap issues a new
        // request, and the latest reply replaces resultado.
        Button(onClick = { onCrearVisita(nombre, tipo) { resultado = it } }, modifier = Modifier.fillMaxWidth()) {
            Text("Generar Pase")
        }
        // A server message returned instead of a token is encoded and drawn as a QR code as well.
        resultado?.let {
            Text(it, color = Color.White)
            CodigoQr(it)
        }
    }
}

@Composable
private fun CodigoQr(texto: String) {
    // Size 0 gives one cell a module, quiet zone included; each dark module is drawn as a square.
    val matriz = remember(texto) { QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 0, 0) }
    Canvas(
        Modifier
            .size(200.dp)
            .background(Color.White)
            .semantics { contentDescription = "Código QR" }
    ) {
        // The cell size is a float fraction of the canvas width, so the code fills the canvas
        // exactly. For example, a 29-module matrix on a 600 px canvas gives cells of about 20.7
        // px.
        val celda = size.width / matriz.width
        for (x in 0 until matriz.width) {
            for (y in 0 until matriz.height) {
                if (matriz[x, y]) drawRect(Color.Black, Offset(x * celda, y * celda), Size(celda, celda))
            }
        }
    }
}
