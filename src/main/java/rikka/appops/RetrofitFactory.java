package rikka.appops;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RetrofitFactory extends LazyProvider<Retrofit> {

    /**
     * Must not return null, because the stream constructor would throw outside the handled
     * exceptions.
     */
    public abstract byte[] getCertificateBytes();

    public final Retrofit createRetrofit() {
        X509Certificate x509Certificate = null;
        // If the bytes fail to parse, the error is printed and the client is built without the
        // certificate settings.
        try (InputStream certificateStream = new ByteArrayInputStream(getCertificateBytes())) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            x509Certificate = (X509Certificate) certificateFactory.generateCertificate(certificateStream);
        } catch (CertificateException | IOException e) {
            e.printStackTrace();
        }

        HttpClient.HttpClientBuilder builder = new HttpClient.HttpClientBuilder();

        ArrayList interceptors = builder.interceptors;
        interceptors.add(new DeviceHeaderInterceptor(this));
        if (x509Certificate != null) {
            // TLS gets a socket factory and trust manager built from this single certificate.
            TrustedCertificates.Builder certificatesBuilder = new TrustedCertificates.Builder();
            certificatesBuilder.certificates.add(x509Certificate);
            TrustedCertificates trustedCertificates = certificatesBuilder.build();
            builder.sslSocketFactory(trustedCertificates.sslSocketFactory(), trustedCertificates.trustManager);
            SecureInterceptor secureInterceptor = new SecureInterceptor(this);
            MathUtils.areEqual(secureInterceptor, builder.networkInterceptor);
            builder.networkInterceptor = secureInterceptor;
        }
        ResponseInterceptor responseInterceptor = new ResponseInterceptor();
        MathUtils.areEqual(responseInterceptor, builder.networkInterceptor);
        builder.networkInterceptor = responseInterceptor;
        // Logging goes after the device header interceptor in the list.
        interceptors.add(new LoggingInterceptor());

        var client = new HttpClient(builder);

        var rtBuilder = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(client);
        // The base URL depends on whether a certificate was parsed.
        if (x509Certificate != null) {
            rtBuilder.baseUrl("https://secured.backend.example/");
        } else {
            rtBuilder.baseUrl("https://main.backend.example/");
        }
        return rtBuilder.build();
    }

    static {
        // This runs once per class load and sets process-wide security properties to BKS and PKIX.
        // Any failure to read or set them is ignored.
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
