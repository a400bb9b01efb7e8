package com.example.visitasc

import android.widget.Toast

import com.example.visitasc.data.GenerarQrRequest
import com.example.visitasc.data.RetrofitClient
import kotlinx.coroutines.CancellationException

suspend fun generarQr(
    activity: MainActivity,
    nombreVisitante: String,
    tipoQr: String,
    userId: Int,
    callback: (String) -> Unit // Función que se ejecuta al terminar
) {
    try {
        val respuesta = RetrofitClient.apiService.generarQr(
            request = GenerarQrRequest(
                id_usuario = userId,
                nombre_visitante = nombreVisitante,
                tipo_qr = tipoQr
            )
        )

        // Extraemos el token o mensaje de la respuesta
        val dato = respuesta.token ?: respuesta.mensaje
        // Either the token or the server's message is sent, both as plain strings.
        callback(dato) // Enviamos el token de vuelta al MainActivity

    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // On failure the callback is never called; only this toast reports it.
        Toast.makeText(activity, "Error QR: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
