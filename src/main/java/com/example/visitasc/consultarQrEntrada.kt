/*
 * Looks up a scanned QR token on the server for the entry screen. It writes the token and, for a
 * valid pass, the visitor's name and department into the caller's Compose states. It then reports
 * the status, the message and a locally built VisitaData to the callback. Every path except
 * cancellation ends in a callback call.
 */
package com.example.visitasc

import androidx.compose.runtime.MutableState
import com.example.visitasc.data.ConsultarQrRequest
import com.example.visitasc.data.RetrofitClient
import com.example.visitasc.data.VisitaData
import kotlinx.coroutines.CancellationException

suspend fun consultarQrEntrada(
    token: String,
    callback: (status: String?, mensaje: String?, visita: VisitaData?) -> Unit,
    tokenEscaneadoActual: MutableState<String>,
    nombreEscaneado: MutableState<String>,
    deptoEscaneado: MutableState<String>
) {
    try {
        // The token is stored before the request, so later access or exit calls send it even when
        // this query fails.
        tokenEscaneadoActual.value = token
        val request = ConsultarQrRequest(token_qr = token)
        val respuesta = RetrofitClient.apiService.consultarQr(request = request)

        val nombreExitoso = respuesta.nombre_visitante

        // Name and department are updated only for status "valid" or "success" with a non-null
        // name. Otherwise the visit is null and both keep their earlier values.
        val visitaMapeada = if ((respuesta.status == "valid" || respuesta.status == "success") && nombreExitoso != null) {
            nombreEscaneado.value = nombreExitoso
            deptoEscaneado.value = respuesta.departamento ?: ""
            // The VisitaData is built here with id 0. A missing tipo_qr becomes "temporal" and a
            // missing department becomes "", so a valid reply that carries only a name still
            // yields a visit.
            VisitaData(
                id = 0,
                nombreVisita = nombreExitoso,
                tipo = respuesta.tipo_qr ?: "temporal",
                departamento = respuesta.departamento ?: "",
                statusQr = respuesta.status
            )
        } else {
            null
        }

        callback(respuesta.status, respuesta.mensaje, visitaMapeada)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of reporting a network error.
        throw e
    } catch (e: Exception) {
        // Any other exception, including one thrown by the callback above, reports status "error"
        // with no visit.
        callback("error", "Error de red: ${e.message}", null)
    }
}
