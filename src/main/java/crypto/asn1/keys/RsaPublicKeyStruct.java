/*
 * Models an RSA public key as an ASN.1 sequence of exactly two integers, modulus then public
 * exponent. It is built from values or by getInstance parsing a sequence. toASN1Primitive writes
 * the same two integers back as a DER sequence.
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

public final class RsaPublicKeyStruct extends ASN1Object {
    private BigInteger modulus;
    private BigInteger publicExponent;

    public RsaPublicKeyStruct(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    public static RsaPublicKeyStruct getInstance(ASN1Primitive obj) {
        if ((Object) obj instanceof RsaPublicKeyStruct) {
            return (RsaPublicKeyStruct) (Object) obj;
        } else if (obj != null) {
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            RsaPublicKeyStruct otherPublicKey = new RsaPublicKeyStruct();
            // The size is checked before anything is read, so one or three elements throw with the
            // count, for example "Bad sequence size: 3".
            if (seq.size() != 2) {
                throw new IllegalArgumentException("Bad sequence size: " + seq.size());
            } else {
                @SuppressWarnings("unchecked")
                Enumeration<Object> enumObjects = seq.getObjects();
                // Both values are read as unsigned through getPositiveValue, unlike the private
                // key struct, which uses getValue.
                otherPublicKey.modulus = ASN1Integer.getInstance(enumObjects.nextElement()).getPositiveValue();
                otherPublicKey.publicExponent = ASN1Integer.getInstance(enumObjects.nextElement()).getPositiveValue();
                return otherPublicKey;
            }
        } else {
            // Null input gives null rather than an exception.
            return null;
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector(2);
        vector.add(new ASN1Integer(getModulus()));
        vector.add(new ASN1Integer(getPublicExponent()));
        return new DERSequence(vector);
    }

    public RsaPublicKeyStruct() {
    }

    public BigInteger getModulus() {
        return this.modulus;
    }

    public BigInteger getPublicExponent() {
        return this.publicExponent;
    }
}
