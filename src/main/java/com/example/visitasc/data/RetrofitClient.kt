package com.example.visitasc.data

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * Retrofit rejects a base URL that lacks the trailing slash. The system property
     * visitasc.baseUrl points the app at another server (the replacement in stubs/).
     */
    private val BASE_URL = System.getProperty("visitasc.baseUrl", "https://visitas.example/api/")

    /**
     * The service is built once, on first access.
     */
    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
