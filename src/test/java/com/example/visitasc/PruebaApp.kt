/*
 * Serves as the base for the app's Robolectric UI tests. Each test launches MainActivity through
 * the compose rule and drives it with small helpers. They type by label, tap by text, wait for a
 * text or a toast, and call the API directly for setup and checks.
 */
package com.example.visitasc

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.visitasc.data.ApiService
import com.example.visitasc.data.LoginRequest
import com.example.visitasc.data.RetrofitClient
import com.example.visitasc.stubs.ServidorApi
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * MainActivity under Robolectric, talking to the replacement server of stubs/ through the
 * visitasc.baseUrl setting.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class PruebaApp {

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    init {
        servidor
    }

    companion object {
        // One server for the whole run, started before RetrofitClient reads the setting.
        var servidor = ServidorApi().also {
            System.setProperty("visitasc.baseUrl", "http://127.0.0.1:${it.puerto}/api/")
        }
    }

    /**
     * Matches substrings across all nodes, so any line containing the text counts and several
     * matches are fine.
     */
    fun hay(texto: String) = app.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Fails the test if the text has not appeared within 5 seconds.
     */
    fun esperar(texto: String) = app.waitUntil(5_000) { hay(texto) }

    // A toast comes from a coroutine on the main looper, which only waiting on the UI would run.
    fun esperarToast(texto: String) = app.waitUntil(5_000) {
        ShadowLooper.idleMainLooper()
        ShadowToast.getTextOfLatestToast() == texto
    }

    fun escribir(etiqueta: String, texto: String) = app.onNodeWithText(etiqueta).performTextReplacement(texto)

    fun pulsar(texto: String) = app.onNodeWithText(texto).performClick()

    fun entrar(correo: String, password: String) {
        escribir("Correo", correo)
        escribir("Contraseña", password)
        pulsar("Ingresar")
    }

    /**
     * Blocks the test thread on a suspend API call made through the same client the app uses.
     */
    fun <T> api(llamada: suspend ApiService.() -> T): T = runBlocking { RetrofitClient.apiService.llamada() }

    fun idDe(correo: String, password: String) = api { login(request = LoginRequest(correo, password)) }.usuario!!.id
}
