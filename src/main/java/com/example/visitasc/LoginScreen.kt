/*
 * Collects an email and password and hands both to onLogin, together with a success callback and a
 * failure callback. A tap sets cargando, which replaces the button with a spinner. Success clears
 * the flag and forwards the user's id, name and role to onSuccess. Failure only clears the flag,
 * so the form shows again with what was typed.
 */
package com.example.visitasc

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.example.visitasc.ui.CampoOscuro
import com.example.visitasc.ui.PanelPantalla

/**
 * Correo and contraseña; onLogin gets both with the two outcomes, and the progress shows until
 * one of them is called.
 */
@Composable
fun LoginScreen(
    onSuccess: (Int, String, String) -> Unit,
    onLogin: (String, String, (Int, String, String) -> Unit, () -> Unit) -> Unit
) {
    var correo by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Both callbacks clear this flag. If onLogin never calls either one, the spinner stays and
    // there is no button to retry.
    var cargando by remember { mutableStateOf(false) }

    PanelPantalla("Control de Visitas", "Inicia sesión para continuar") {
        CampoOscuro(correo, { correo = it }, "Correo")
        CampoOscuro(password, { password = it }, "Contraseña", oculto = true)
        if (cargando) {
            CircularProgressIndicator()
        } else {
            // While cargando is true the button is not composed, so only one login request can be
            // started at a time.
            Button(
                onClick = {
                    cargando = true
                    onLogin(correo, password, { id, nombre, rol ->
                        cargando = false
                        onSuccess(id, nombre, rol)
                    }, { cargando = false })
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Ingresar", fontWeight = FontWeight.Bold) }
        }
    }
}
