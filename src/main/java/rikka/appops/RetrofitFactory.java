/*
 * Builds the app's Retrofit client once through LazyProvider. It parses an X.509 certificate from
 * getCertificateBytes, adds interceptors to OkHttp, and sets a Gson converter and the configured
 * base URL. When the certificate parses, TLS is pinned to it. When parsing fails, the stack trace
 * is printed and the client uses default TLS trust.
 */
package rikka.appops;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.tls.HandshakeCertificates;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RetrofitFactory extends LazyProvider<Retrofit> {

    public abstract byte[] getCertificateBytes();

    public final Retrofit createRetrofit() {
        X509Certificate x509Certificate = null;
        try (InputStream certificateStream = new ByteArrayInputStream(getCertificateBytes())) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            x509Certificate = (X509Certificate) certificateFactory.generateCertificate(certificateStream);
        } catch (CertificateException | IOException e) {
            e.printStackTrace();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        List<Interceptor> interceptors = builder.interceptors();
        // Interceptors run in the order they are added, so the logging interceptor added last sees
        // the request after the device header step.
        interceptors.add(new DeviceHeaderInterceptor(this));
        if (x509Certificate != null) {
            // TLS gets a socket factory and trust manager built from this single certificate, and
            // the connection may go to the backend's host only.
            HandshakeCertificates trustedCertificates = new HandshakeCertificates.Builder()
                    .addTrustedCertificate(x509Certificate)
                    .build();
            builder.sslSocketFactory(trustedCertificates.sslSocketFactory(), trustedCertificates.trustManager());
            builder.hostnameVerifier(new ApiHostnameVerifier());
        }
        interceptors.add(new HttpLoggingInterceptor());

        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .baseUrl(ApiSettings.baseUrl())
                .build();
    }

    @Override
    protected final Retrofit create() {
        // Delegates to createRetrofit, so every build path goes through the same setup.
        return createRetrofit();
    }

    static {
        // Before any client is built, the class sets the JCA keystore type to BKS and the
        // TrustManagerFactory algorithm to PKIX. A failure in either step is swallowed, so class
        // loading never fails here.
        try {
            if (!"BKS".equals(Security.getProperty("keystore.type"))) {
                Security.setProperty("keystore.type", "BKS");
            }
        } catch (Throwable ignored) {

        }
        try {
            if (!"PKIX".equals(Security.getProperty("ssl.TrustManagerFactory.algorithm"))) {
                Security.setProperty("ssl.TrustManagerFactory.algorithm", "PKIX");
            }
        } catch (Throwable ignored) {

        }
    }
}
