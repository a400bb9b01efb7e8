/*
 * Declares Retrofit suspend calls that all POST to the same api.php endpoint and pick the server
 * action through the accion query parameter. Each method gives accion a default, so callers
 * normally pass only the request body. The reply is parsed into the matching response type. Calls
 * must run inside a coroutine. A non-2xx reply makes the call throw instead of returning.
 */
package com.example.visitasc.data

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    /**
     * Only the accion value selects the server action, so overriding it sends this body to a
     * different action.
     */
    @POST("api.php")
    suspend fun login(
        @Query("accion") accion: String = "login",
        @Body request: LoginRequest
    ): LoginResponse

    @POST("api.php")
    suspend fun generarQr(
        @Query("accion") accion: String = "generar_qr",
        @Body request: GenerarQrRequest
    ): QrResponse

    @POST("api.php")
    suspend fun obtenerMisVisitas(
        @Query("accion") accion: String = "mis_visitas",
        @Body request: MisVisitasRequest
    ): MisVisitasResponse

    @POST("api.php")
    suspend fun actualizarCuenta(
        @Query("accion") accion: String = "actualizar_cuenta",
        @Body request: ActualizarCuentaRequest
    ): GenericResponse

    @POST("api.php")
    suspend fun cambiarPassword(
        @Query("accion") accion: String = "cambiar_password",
        @Body request: CambioPasswordRequest
    ): GenericResponse

    @POST("api.php")
    suspend fun consultarQr(
        @Query("accion") accion: String = "consultar_qr",
        @Body request: ConsultarQrRequest
    ): ConsultarQrResponse

    @POST("api.php")
    suspend fun registrarAcceso(
        @Query("accion") accion: String = "registrar_acceso",
        @Body request: RegistrarAccesoRequest
    ): GenericResponse

    /**
     * The default action obtener_eventos does not match the method name.
     */
    @POST("api.php")
    suspend fun obtenerReporte(
        @Query("accion") accion: String = "obtener_eventos",
        @Body request: ReporteRequest
    ): ReporteResponse

    @POST("api.php")
    suspend fun registro(
        @Query("accion") accion: String = "registro",
        @Body request: RegistroRequest
    ): GenericResponse
}
