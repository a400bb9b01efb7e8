package com.example.visitasc

import android.widget.Toast

import com.example.visitasc.data.LoginRequest
import com.example.visitasc.data.RetrofitClient
import kotlinx.coroutines.CancellationException

suspend fun iniciarSesion(
    activity: MainActivity,
    correo: String,
    contra: String,
    onSuccess: (Int, String, String) -> Unit, // Recibe id, nombre y rol
    onFail: () -> Unit
) {
    try {
        val respuesta = RetrofitClient.apiService.login(request = LoginRequest(correo, contra))
        // Verificamos si la respuesta tiene los datos del usuario
        val datosUsuario = respuesta.usuario

        // A "success" status with no user data still counts as a failed login and shows the
        // server's message.
        if (respuesta.status == "success" && datosUsuario != null) {
            // Enviamos el ID, NOMBRE y ROL al MainActivity
            onSuccess(datosUsuario.id, datosUsuario.nombre, datosUsuario.rol)
        } else {
            Toast.makeText(activity, respuesta.mensaje, Toast.LENGTH_SHORT).show()
            onFail()
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Codes are matched as text in the exception message, whose HTTP errors read "HTTP <code>
        // ..." (so a port or address in a connection error is not taken for a code). "HTTP 50"
        // covers 500–509. Anything else, including a null message, is reported as a connection
        // problem.
        val mensajeAmigable = if (e.message?.contains("HTTP 401") == true) {
            "El correo o la contraseña son incorrectos. Por favor, verifica tus datos."
        } else if (e.message?.contains("HTTP 50") == true) {
            "Problema temporal en el servidor. Por favor, intenta de nuevo más tarde."
        } else {
            "No se pudo conectar. Verifica tu conexión a internet."
        }

        Toast.makeText(activity, mensajeAmigable, Toast.LENGTH_LONG).show()
        onFail()
    }
}
