/*
 * Follows the same flow as registrarAcceso, but the movement type is fixed to "salida". It records
 * an approved exit for the scanned visitor and reports success or failure through the callback.
 */
package com.example.visitasc

import androidx.compose.runtime.MutableState
import com.example.visitasc.data.RegistrarAccesoRequest
import com.example.visitasc.data.RetrofitClient
import kotlinx.coroutines.CancellationException

suspend fun registrarSalida(
    callback: (exito: Boolean) -> Unit,
    tokenEscaneadoActual: MutableState<String>,
    nombreEscaneado: MutableState<String>,
    deptoEscaneado: MutableState<String>
) {
    try {
        val request = RegistrarAccesoRequest(
            token_qr = tokenEscaneadoActual.value,
            nombre_visitante = nombreEscaneado.value,
            departamento = deptoEscaneado.value,
            resultado = "aprobado",
            tipoMovimiento = "salida"
        )

        val respuesta = RetrofitClient.apiService.registrarAcceso(request = request)
        callback(respuesta.status == "success")
    } catch (e: CancellationException) {
        // Cancellation is rethrown rather than reported as false, so a cancelled coroutine never
        // calls the callback.
        throw e
    } catch (e: Exception) {
        callback(false)
    }
}
