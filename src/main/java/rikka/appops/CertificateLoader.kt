package rikka.appops

/**
 * The backend's certificate bundled with the app (the asset "api.crt"), for the Retrofit that
 * RetrofitFactory makes once (the payment service's).
 */
object CertificateLoader : RetrofitFactory() {

    /** Throws an IOException when the app carries no certificate. */
    override fun getCertificateBytes(): ByteArray = Contexts.application().assets.open("api.crt").use { it.readBytes() }
}
