/*
 * Holds a key pair together with its X.509 certificate. The nested KeyConfig carries key
 * generation settings, defaulting to the EC algorithm with a 256-bit key size.
 */
package rikka.appops;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class KeyCertificatePair {

    public final KeyPair keyPair;

    public final X509Certificate certificate;


    static {
        // The pattern matches a PEM-style block whose END label must repeat the BEGIN label,
        // enforced by the \1 backreference.
        Pattern.compile("-----BEGIN ([!-,.-~ ]*)-----([^-]*)-----END \\1-----");
    }

    public static final class KeyConfig {
        public String alias;

        public final long firstTimestamp = -1;
        public final long lastTimestamp = -1;

        public final ArrayList entries  = new ArrayList();

        public final int maxCount = -1;

        public String algorithm = "EC";

        public int keySize = 256;
    }

    public KeyCertificatePair(KeyPair keyPair, X509Certificate certificate) {
        this.keyPair = keyPair;
        this.certificate = certificate;
    }

}
