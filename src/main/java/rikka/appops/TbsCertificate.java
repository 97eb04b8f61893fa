/*
 * Holds the fields of an X.509 to-be-signed certificate body and gives them value semantics.
 * equals compares every field, hashCode mixes them with a multiply-by-31 chain, and toString
 * prints them all.
 */
package rikka.appops;

import java.math.BigInteger;
import java.util.List;

public final class TbsCertificate {
    public final long version;
    public final BigInteger serialNumber;
    public final SignatureAlgorithm signature;
    public final List<List<AttributeTypeAndValue>> issuer;
    public final Validity validity;
    public final List<List<AttributeTypeAndValue>> subject;
    public final SubjectPublicKeyInfo subjectPublicKeyInfo;
    public final SignatureValue issuerUniqueId;
    public final SignatureValue subjectUniqueId;
    public final List<Extension> extensions;
    /**
     * The list arguments are stored as given, not copied, so later changes to the caller's issuer,
     * subject or extension lists show up in this object, its equals and its hashCode.
     */
    public TbsCertificate(
            long version,
            BigInteger serialNumber,
            SignatureAlgorithm signature,
            List<? extends List<AttributeTypeAndValue>> issuer,
            Validity validity,
            List<? extends List<AttributeTypeAndValue>> subject,
            SubjectPublicKeyInfo subjectPublicKeyInfo,
            SignatureValue issuerUniqueId,
            SignatureValue subjectUniqueId,
            List<Extension> extensions
    ) {
        this.version = version;
        this.serialNumber = serialNumber;
        this.signature = signature;
        this.issuer = (List<List<AttributeTypeAndValue>>) issuer;
        this.validity = validity;
        this.subject = (List<List<AttributeTypeAndValue>>) subject;
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
        this.issuerUniqueId = issuerUniqueId;
        this.subjectUniqueId = subjectUniqueId;
        this.extensions = extensions;
    }
    @Override
    public final boolean equals(Object other) {
        // The same reference is equal at once. Otherwise the other object must be a TbsCertificate
        // that matches version by == and all remaining fields through ViewUtils.isEqual, so null
        // or another type gives false.
        if (this != other) {
            if (other instanceof TbsCertificate) {
                TbsCertificate casted = (TbsCertificate) other;
                if (this.version == casted.version && ViewUtils.isEqual(this.serialNumber, casted.serialNumber) &&
                        ViewUtils.isEqual(this.signature, casted.signature) &&
                        ViewUtils.isEqual(this.issuer, casted.issuer) &&
                        ViewUtils.isEqual(this.validity, casted.validity) &&
                        ViewUtils.isEqual(this.subject, casted.subject) &&
                        ViewUtils.isEqual(this.subjectPublicKeyInfo, casted.subjectPublicKeyInfo) &&
                        ViewUtils.isEqual(this.issuerUniqueId, casted.issuerUniqueId) &&
                        ViewUtils.isEqual(this.subjectUniqueId, casted.subjectUniqueId) &&
                        ViewUtils.isEqual(this.extensions, casted.extensions)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    @Override
    public final int hashCode() {
        // Starts from the version cast to int, which keeps only its low 32 bits. For version 2,
        // result = (serialNumber.hashCode() + 62) * 31, and each later field is added and then
        // multiplied by 31.
        int result = (this.serialNumber.hashCode() + ((int) this.version + 0) * 31) * 31;
        result = (this.signature.hashCode() + result) * 31;
        result = (this.issuer.hashCode() + result) * 31;
        result = (this.validity.hashCode() + result) * 31;
        result = (this.subject.hashCode() + result) * 31;
        result = (this.subjectPublicKeyInfo.hashCode() + result) * 31;
        // Only the two unique IDs may be null here, adding 0. A null serialNumber, signature,
        // issuer, validity, subject, subjectPublicKeyInfo or extensions list makes hashCode throw
        // NullPointerException.
        result = (result + (this.issuerUniqueId != null ? this.issuerUniqueId.hashCode() : 0)) * 31;
        result = (result + (this.subjectUniqueId != null ? this.subjectUniqueId.hashCode() : 0)) * 31;
        return this.extensions.hashCode() + result;
    }
    @Override
    public final String toString() {
        // Labels the unique IDs as issuerUniqueID and subjectUniqueID, which differ from the field
        // names.
        return "TbsCertificate(version=" + this.version + ", serialNumber=" + this.serialNumber + ", signature=" + this.signature + ", issuer=" + this.issuer + ", validity=" + this.validity + ", subject=" + this.subject + ", subjectPublicKeyInfo=" + this.subjectPublicKeyInfo + ", issuerUniqueID=" + this.issuerUniqueId + ", subjectUniqueID=" + this.subjectUniqueId + ", extensions=" + this.extensions + ")";
    }
}
