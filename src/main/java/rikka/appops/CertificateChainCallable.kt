/*
 * Gives the certificate chain for keyAlias: the allocator's resolved chain when the provider has
 * an allocator and it returns one, otherwise the given certs.
 */
package rikka.appops

import java.security.cert.Certificate
import java.security.cert.X509Certificate

class CertificateChainCallable(
    val provider: KeyChainProvider,
    val certs: MutableList<Certificate>,
    val keyAlias: String
) : () -> List<X509Certificate> {

    override fun invoke(): List<X509Certificate> {
        val allocator = provider.allocator
        var chain: List<Certificate> = certs
        if (allocator != null) {
            val resolved = allocator.resolve(keyAlias, certs)
            if (resolved != null) {
                chain = resolved
            }
        }
        // Any element that is not an X509Certificate throws ClassCastException.
        return chain.map { it as X509Certificate }
    }
}
