/*
 * Fetches the access records that match the filters and passes them to the callback. If the call
 * fails, a short toast shows the error and the callback is never called.
 */
package com.example.visitasc

import android.widget.Toast
import com.example.visitasc.data.RegistroAcceso
import com.example.visitasc.data.ReporteRequest
import com.example.visitasc.data.RetrofitClient
import kotlinx.coroutines.CancellationException

suspend fun consultarReporte(
    requestFiltros: ReporteRequest,
    callback: (List<RegistroAcceso>) -> Unit,
    activity: MainActivity
) {
    try {
        val respuesta = RetrofitClient.apiService.obtenerReporte(request = requestFiltros)
        // El backend envía la lista de registros. Si es null, usa lista vacía.
        callback(respuesta.registros ?: emptyList())
    } catch (e: CancellationException) {
        // Rethrown so that cancellation is not swallowed as an error.
        throw e
    } catch (e: Exception) {
        Toast.makeText(activity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
