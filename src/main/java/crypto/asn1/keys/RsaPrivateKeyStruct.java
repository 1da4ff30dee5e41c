/*
 * Models an RSA private key as an ASN.1 sequence of nine integers (version, modulus, public and
 * private exponents, two primes, two prime exponents and the coefficient) and an optional trailing
 * sequence. The value constructor always sets version 0 and no trailing sequence. getInstance
 * fills every field from a parsed sequence and accepts version 0 or 1. toASN1Primitive writes the
 * fields back in the same order as a DER sequence, so parsing and then encoding keeps the order of
 * the elements.
 */
package crypto.asn1.keys;

import java.math.BigInteger;
import java.util.Enumeration;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public final class RsaPrivateKeyStruct extends ASN1Object {
    private BigInteger modulus;
    private BigInteger publicExponent;
    private BigInteger privateExponent;
    private BigInteger prime1;
    private BigInteger prime2;
    private BigInteger exponent1;
    private BigInteger exponent2;
    private BigInteger coefficient;
    /**
     * Optional trailing element; while it is null it is left out of the encoding.
     */
    private ASN1Sequence otherPrimeInfos;
    /**
     * Kept so toASN1Primitive can write it back: the constructor sets 0 and parsing copies 0 or 1.
     */
    private BigInteger version;

    public RsaPrivateKeyStruct(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger prime1, BigInteger prime2, BigInteger exponent1, BigInteger exponent2, BigInteger coefficient) {
        this.otherPrimeInfos = null;
        this.version = BigInteger.valueOf(0L);
        this.modulus = modulus;
        this.publicExponent = publicExponent;
        this.privateExponent = privateExponent;
        this.prime1 = prime1;
        this.prime2 = prime2;
        this.exponent1 = exponent1;
        this.exponent2 = exponent2;
        this.coefficient = coefficient;
    }

    public static RsaPrivateKeyStruct getInstance(ASN1Primitive obj) {
        if ((Object) obj instanceof RsaPrivateKeyStruct) {
            return (RsaPrivateKeyStruct) (Object) obj;
        } else if (obj != null) {
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            RsaPrivateKeyStruct otherPrivateKey = new RsaPrivateKeyStruct();
            otherPrivateKey.otherPrimeInfos = null;
            @SuppressWarnings("unchecked")
            Enumeration<Object> enumObjects = seq.getObjects();
            // The version is cast, not converted, so the first element must already be an
            // ASN1Integer or a ClassCastException is thrown.
            ASN1Integer versionInt = (ASN1Integer) enumObjects.nextElement();
            // The exact conversion throws instead of truncating when the version does not fit an
            // int, so a huge value never wraps around into the accepted range.
            int versionValue = versionInt.intValueExact();
            // Only 0 and 1 pass; for example version 2 reaches the IllegalArgumentException below,
            // and no field is read.
            if (versionValue >= 0 && versionValue <= 1) {
                otherPrivateKey.version = versionInt.getValue();
                // The eight key integers are read strictly in order, each with a cast, so a
                // shorter sequence or an element that is not an integer fails here.
                otherPrivateKey.modulus = ((ASN1Integer) enumObjects.nextElement()).getValue();
                otherPrivateKey.publicExponent = ((ASN1Integer) enumObjects.nextElement()).getValue();
                otherPrivateKey.privateExponent = ((ASN1Integer) enumObjects.nextElement()).getValue();
                otherPrivateKey.prime1 = ((ASN1Integer) enumObjects.nextElement()).getValue();
                otherPrivateKey.prime2 = ((ASN1Integer) enumObjects.nextElement()).getValue();
                otherPrivateKey.exponent1 = ((ASN1Integer) enumObjects.nextElement()).getValue();
                otherPrivateKey.exponent2 = ((ASN1Integer) enumObjects.nextElement()).getValue();
                otherPrivateKey.coefficient = ((ASN1Integer) enumObjects.nextElement()).getValue();

                // At most one extra element is read; any elements after it are ignored.
                if (enumObjects.hasMoreElements()) {
                    Object nextElement = enumObjects.nextElement();
                    // This is a cast, so the extra element must already be an ASN1Sequence.
                    otherPrivateKey.otherPrimeInfos = (ASN1Sequence) nextElement;
                }
                return otherPrivateKey;
            } else {
                throw new IllegalArgumentException("wrong version for RSA private key");
            }
        }
        // Null input returns null instead of throwing.
        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector(10);
        // The stored version is written as it is, so a key parsed with version 1 is encoded again
        // with version 1.
        vector.add(new ASN1Integer(this.version));
        vector.add(new ASN1Integer(getModulus()));
        vector.add(new ASN1Integer(getPublicExponent()));
        vector.add(new ASN1Integer(getPrivateExponent()));
        vector.add(new ASN1Integer(getPrime1()));
        vector.add(new ASN1Integer(getPrime2()));
        vector.add(new ASN1Integer(getExponent1()));
        vector.add(new ASN1Integer(getExponent2()));
        vector.add(new ASN1Integer(getCoefficient()));
        // Written only when parsing found a trailing element; keys built with the value
        // constructor always encode exactly nine integers.
        if (this.otherPrimeInfos != null) {
            vector.add(this.otherPrimeInfos);
        }
        return new DERSequence(vector);
    }

    public RsaPrivateKeyStruct() {
    }

    public BigInteger getCoefficient() {
        return this.coefficient;
    }

    public BigInteger getExponent1() {
        return this.exponent1;
    }

    public BigInteger getExponent2() {
        return this.exponent2;
    }

    public BigInteger getModulus() {
        return this.modulus;
    }

    public BigInteger getPrime1() {
        return this.prime1;
    }

    public BigInteger getPrime2() {
        return this.prime2;
    }

    public BigInteger getPrivateExponent() {
        return this.privateExponent;
    }

    public BigInteger getPublicExponent() {
        return this.publicExponent;
    }
}
