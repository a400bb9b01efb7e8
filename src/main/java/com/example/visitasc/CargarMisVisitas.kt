/*
 * Fetches one user's visits from the server and passes them to callback, which gets an empty list
 * when the response has none or the request fails.
 */
package com.example.visitasc

import android.widget.Toast

import com.example.visitasc.data.MisVisitasRequest
import com.example.visitasc.data.RetrofitClient
import com.example.visitasc.data.Visita
import kotlinx.coroutines.CancellationException

suspend fun cargarMisVisitas(
    activity: MainActivity,
    idUser: Int,
    callback: (List<Visita>) -> Unit
) {
    try {
        val respuesta = RetrofitClient.apiService.obtenerMisVisitas(request = MisVisitasRequest(idUser))

        callback(respuesta.visitas ?: emptyList())
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the toast and the empty-list callback are skipped.
        throw e
    } catch (e: Exception) {
        Toast.makeText(activity, "Error al cargar tus visitas: ${e.message}", Toast.LENGTH_SHORT).show()
        callback(emptyList())
    }
}
