/*
 * Shows the home screen after login. It greets the user and lists one button per destination the
 * role allows, then the account entry and a logout button. Each destination button passes its
 * route string to onNavigate.
 */
package com.example.visitasc.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// The destinations of MainActivity that each role is offered; every role also gets "cuenta".
private val destinosPorRol = mapOf(
    "residente" to listOf("generar_qr" to "Generar QR", "mis_visitas" to "Mis Visitas"),
    "guardia" to listOf("validar_visita" to "Validar Entrada", "validar_salida" to "Validar Salida", "reporte_eventos" to "Bitácora de Accesos"),
    "admin" to listOf("reporte_eventos" to "Bitácora de Accesos", "usuarios" to "Usuarios")
)

@Composable
fun DashboardScreen(
    rol: String,
    nombre: String,
    onNavigate: (String) -> Unit,
    onLogout: () -> Unit
) {
    PanelPantalla("Hola, $nombre", "Rol: $rol") {
        // The role is lowercased before the lookup, so "Guardia" finds the guard list: three
        // buttons plus Mi Cuenta. An unknown role gets only Mi Cuenta.
        for ((destino, etiqueta) in destinosPorRol[rol.lowercase()].orEmpty() + ("cuenta" to "Mi Cuenta")) {
            Button(onClick = { onNavigate(destino) }, modifier = Modifier.fillMaxWidth()) { Text(etiqueta) }
        }
        // Logout is passed straight through, since this screen keeps no session state of its own.
        Button(
            onClick = onLogout,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFB91C1C), contentColor = Color.White)
        ) { Text("Cerrar Sesión") }
    }
}
