/*
 * Performs the exit screen's lookup with the same steps as consultarQrEntrada, including the same
 * consultarQr call. It stores the token and, for a valid pass, the name and department in the
 * given states. It then reports the status, the message and a mapped visit to the callback. The
 * server's status string is passed through unchanged, so callers see "invalid" or whatever else
 * comes back.
 */
package com.example.visitasc

import androidx.compose.runtime.MutableState
import com.example.visitasc.data.ConsultarQrRequest
import com.example.visitasc.data.RetrofitClient
import com.example.visitasc.data.VisitaData
import kotlinx.coroutines.CancellationException

suspend fun consultarQrSalida(
    token: String,
    callback: (status: String?, mensaje: String?, visita: VisitaData?) -> Unit,
    tokenEscaneadoActual: MutableState<String>,
    nombreEscaneado: MutableState<String>,
    deptoEscaneado: MutableState<String>
) {
    try {
        // The token is saved first, so it becomes the current one even if the request below
        // throws.
        tokenEscaneadoActual.value = token
        val request = ConsultarQrRequest(token_qr = token)
        val respuesta = RetrofitClient.apiService.consultarQr(request = request)

        val nombreExitoso = respuesta.nombre_visitante

        // Name and department change only when the status is "valid" or "success" and a name came
        // back. Any other result leaves them from the previous scan and passes a null visit.
        val visitaMapeada = if ((respuesta.status == "valid" || respuesta.status == "success") && nombreExitoso != null) {
            nombreEscaneado.value = nombreExitoso
            deptoEscaneado.value = respuesta.departamento ?: ""
            // For example, status "success" with a name, a null departamento and a null tipo_qr
            // gives a visit with department "", type "temporal" and id 0.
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
        // Rethrown so that cancelling the caller's coroutine is not reported as an error.
        throw e
    } catch (e: Exception) {
        // Failures send status "error" and a null visit. A callback that throws above is called
        // again here.
        callback("error", "Error de red: ${e.message}", null)
    }
}
