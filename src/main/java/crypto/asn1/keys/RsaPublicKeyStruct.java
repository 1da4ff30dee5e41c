package crypto.asn1.keys;

import java.math.BigInteger;
import java.util.Enumeration;

import org.bouncycastle.asn1.e1_2;
import org.bouncycastle.asn1.f_2;
import org.bouncycastle.asn1.k_2;
import org.bouncycastle.asn1.m_2;
import org.bouncycastle.asn1.r_2;
import org.bouncycastle.asn1.t_2;

public final class RsaPublicKeyStruct extends m_2 {
    private BigInteger modulus;
    private BigInteger publicExponent;

    public RsaPublicKeyStruct(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    /**
     * Requires exactly two elements, modulus then public exponent. Other sizes throw
     * IllegalArgumentException, and null input returns null.
     */
    public static RsaPublicKeyStruct getInstance(r_2 obj) {
        if ((Object) obj instanceof RsaPublicKeyStruct) {
            return (RsaPublicKeyStruct) (Object) obj;
        } else if (obj != null) {
            t_2 seq = t_2.q(obj);
            RsaPublicKeyStruct otherPublicKey = new RsaPublicKeyStruct();
            // The size is checked before reading, so a short sequence fails with this message
            // rather than NoSuchElementException.
            if (seq.size() != 2) {
                throw new IllegalArgumentException("Bad sequence size: " + seq.size());
            } else {
                @SuppressWarnings("unchecked")
                Enumeration<Object> enumObjects = seq.t();
                otherPublicKey.modulus = k_2.q(enumObjects.nextElement()).s();
                otherPublicKey.publicExponent = k_2.q(enumObjects.nextElement()).s();
                return otherPublicKey;
            }
        } else {
            return null;
        }
    }

    @Override
    public r_2 b() {
        // Writes modulus then exponent, the order getInstance reads, so this output parses back to
        // the same values.
        f_2 vector = new f_2(2);
        vector.a(new k_2(getModulus()));
        vector.a(new k_2(getPublicExponent()));
        return new e1_2(vector);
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
