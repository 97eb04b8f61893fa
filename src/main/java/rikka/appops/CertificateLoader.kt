package rikka.appops

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The backend's certificate bundled with the app (the asset "api.crt"), and the payment service's
 * Retrofit over the backend, made once.
 */
object CertificateLoader {

    @JvmField
    var retrofit: Retrofit? = null

    /** Throws an IOException when the app carries no certificate. */
    fun load(): ByteArray = Contexts.application().assets.open("api.crt").use { it.readBytes() }

    fun createRetrofit(): Retrofit = Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(ApiSettings.baseUrl())
        .build()
}
