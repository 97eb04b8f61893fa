/*
 * Immutable holder for the three parts of a certificate: the to-be-signed body, the signature
 * algorithm and the signature value. equals, hashCode and toString all work field by field, and
 * null fields are allowed.
 */
package rikka.appops;

public final class Certificate2 {

    public Certificate2(TbsCertificate tbsCertificate, SignatureAlgorithm signatureAlgorithm, SignatureValue signatureValue) {
        this.tbsCertificate = tbsCertificate;
        this.signatureAlgorithm = signatureAlgorithm;
        this.signatureValue = signatureValue;
    }

    /**
     * Identical references match at once; otherwise the other object must be a Certificate2 whose
     * three fields all match under ViewUtils.safeEquals, and null or any other type gives false.
     */
    @Override
    public boolean equals(Object other) {
        boolean isData;
        TbsCertificate data = null;
        if (this == other) {
            return true;
        }
        isData = other instanceof Certificate2;

        if (isData) {
            Certificate2 otherTyped = (Certificate2) other;
            data = otherTyped.tbsCertificate;
            TbsCertificate thisCertificate = this.tbsCertificate;
            boolean isCurrent2 = ViewUtils.safeEquals(thisCertificate, data);

            SignatureAlgorithm thisAlgorithm = this.signatureAlgorithm;
            SignatureAlgorithm algorithm = ((Certificate2) other).signatureAlgorithm;
            boolean isCurrent3 = ViewUtils.safeEquals(thisAlgorithm, algorithm);

            SignatureValue thisValue = this.signatureValue;
            SignatureValue value = ((Certificate2) other).signatureValue;
            boolean isCurrent4 = ViewUtils.safeEquals(thisValue, value);

            if (isCurrent2 && isCurrent3 && isCurrent4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Combines with multiplier 31, and a null field counts as 0: field hashes 1, 2 and 3 give
     * (1*31 + 2)*31 + 3 = 1026.
     */
    @Override
    public int hashCode() {
        TbsCertificate hashedCertificate = this.tbsCertificate;
        int hashCode = hashedCertificate != null ? hashedCertificate.hashCode() : 0;
        int result = hashCode * 31;

        SignatureAlgorithm hashedAlgorithm = this.signatureAlgorithm;
        hashCode = hashedAlgorithm != null ? hashedAlgorithm.hashCode() : 0;
        result = (result + hashCode) * 31;

        SignatureValue hashedValue = this.signatureValue;
        hashCode = hashedValue != null ? hashedValue.hashCode() : 0;
        return result + hashCode;
    }

    @Override
    public String toString() {
        // Prints the type as "Certificate" followed by each field's toString.
        return "Certificate(tbsCertificate=" + this.tbsCertificate + ", signatureAlgorithm=" + this.signatureAlgorithm + ", signatureValue=" + this.signatureValue + ")";
    }


    /**
     * The three fields are assigned only in the constructor and may be null.
     */
    public final TbsCertificate tbsCertificate;

    public final SignatureAlgorithm signatureAlgorithm;
    public final SignatureValue signatureValue;
}
