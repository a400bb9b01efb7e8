/*
 * Asks the server to change one user's password and reports the outcome through onResult as a
 * success flag and a Spanish message, with a failed request turned into a false result instead of
 * an exception.
 */
package com.example.visitasc

import com.example.visitasc.data.CambioPasswordRequest
import com.example.visitasc.data.RetrofitClient
import kotlinx.coroutines.CancellationException

suspend fun cambiarPassword(
    idUser: Int,
    passActual: String,
    passNueva: String,
    onResult: (Boolean, String) -> Unit
) {
    try {
        val request = CambioPasswordRequest(idUser, passActual, passNueva)
        val respuesta = RetrofitClient.apiService.cambiarPassword(request = request)

        if (respuesta.status == "success") {
            onResult(true, "¡Contraseña actualizada correctamente en la Base de Datos!")
        } else {
            // A non-success status with a null mensaje falls back to a generic error text.
            onResult(false, respuesta.mensaje ?: "Error al actualizar la contraseña.")
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        onResult(false, "Error crítico de conexión con el servidor.")
    }
}
