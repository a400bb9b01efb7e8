/*
 * Shows the password-change form: three masked fields, an update button and a line for the last
 * message. The button compares the new password with its confirmation locally and calls
 * onActualizarPerfil only when they are equal. The fixed pieces come from ComposablesFijos.Cuenta.
 */
package com.example.visitasc.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Changes the password of hostUserId: current, new and its confirmation. The two new ones must
 * match before onActualizarPerfil is called; its message is shown either way.
 */
@Composable
fun CuentaScreen(
    hostUserId: Int,
    onBack: () -> Unit,
    onActualizarPerfil: (Int, String, String, (Boolean, String) -> Unit) -> Unit
) {
    var actual by remember { mutableStateOf("") }
    var nueva by remember { mutableStateOf("") }
    var confirmacion by remember { mutableStateOf("") }
    // null until the first attempt. After that it holds the latest message, whether it came from
    // the local check or from the server.
    var mensaje by remember { mutableStateOf<String?>(null) }
    val piezas = ComposablesFijos.Cuenta

    Scaffold(topBar = piezas.topBar, containerColor = ColorBgDark) { padding ->
        Box(Modifier.padding(padding)) {
            PanelPantalla("Mi Cuenta", "Cambia tu contraseña", onBack) {
                CampoOscuro(actual, { actual = it }, "Contraseña actual", oculto = true, icono = piezas.lockIconActual)
                CampoOscuro(nueva, { nueva = it }, "Nueva contraseña", oculto = true, icono = piezas.lockIconNueva)
                CampoOscuro(confirmacion, { confirmacion = it }, "Confirmar contraseña", oculto = true, icono = piezas.lockIconConfirmacion)
                // The comparison is exact and case-sensitive. "clave2" against "Clave2" stops at
                // the mismatch message with no request, while two empty fields pass.
                Button(
                    onClick = {
                        if (nueva != confirmacion) {
                            mensaje = "Las contraseñas no coinciden"
                        } else {
                            // The success flag is ignored. The server's text is shown in the same
                            // way for success and failure, and the three fields keep their
                            // contents either way.
                            onActualizarPerfil(hostUserId, actual, nueva) { _, texto -> mensaje = texto }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = piezas.changePasswordButtonContent
                )
                mensaje?.let { Text(it, color = Color.White) }
            }
        }
    }
}
