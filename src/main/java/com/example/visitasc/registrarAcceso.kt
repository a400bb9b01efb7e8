/*
 * Sends an approved access record of the chosen movement type for the visitor currently scanned,
 * and reports the outcome only through the callback. Cancellation is the one case that propagates.
 */
package com.example.visitasc

import androidx.compose.runtime.MutableState
import com.example.visitasc.data.RegistrarAccesoRequest
import com.example.visitasc.data.RetrofitClient
import kotlinx.coroutines.CancellationException

suspend fun registrarAcceso(
    tipoAcceso: String,
    callback: (exito: Boolean) -> Unit,
    tokenEscaneadoActual: MutableState<String>,
    nombreEscaneado: MutableState<String>,
    deptoEscaneado: MutableState<String>
) {
    try {
        // The state values are read once here, so edits made after this point do not change the
        // request.
        val request = RegistrarAccesoRequest(
            token_qr = tokenEscaneadoActual.value,
            nombre_visitante = nombreEscaneado.value,
            departamento = deptoEscaneado.value,
            resultado = "aprobado",
            tipoMovimiento = tipoAcceso
        )

        val respuesta = RetrofitClient.apiService.registrarAcceso(request = request)
        // Only "success" counts; any other status or a failed call reports false.
        callback(respuesta.status == "success")

    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        callback(false)
    }
}
