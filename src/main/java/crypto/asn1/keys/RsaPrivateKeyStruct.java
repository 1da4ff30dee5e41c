package crypto.asn1.keys;

import java.math.BigInteger;
import java.util.Enumeration;

import org.bouncycastle.asn1.e1_2;
import org.bouncycastle.asn1.f_2;
import org.bouncycastle.asn1.k_2;
import org.bouncycastle.asn1.m_2;
import org.bouncycastle.asn1.r_2;
import org.bouncycastle.asn1.t_2;

public final class RsaPrivateKeyStruct extends m_2 {
    private BigInteger modulus;
    private BigInteger publicExponent;
    private BigInteger privateExponent;
    private BigInteger prime1;
    private BigInteger prime2;
    private BigInteger exponent1;
    private BigInteger exponent2;
    private BigInteger coefficient;
    private t_2 otherPrimeInfos;
    private BigInteger version;

    public RsaPrivateKeyStruct(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger prime1, BigInteger prime2, BigInteger exponent1, BigInteger exponent2, BigInteger coefficient) {
        this.otherPrimeInfos = null;
        // This constructor always gives version 0 and no otherPrimeInfos, so b() writes exactly
        // nine integers.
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

    /**
     * Returns the same object if it is already an RsaPrivateKeyStruct, and null for null input.
     */
    public static RsaPrivateKeyStruct getInstance(r_2 obj) {
        if ((Object) obj instanceof RsaPrivateKeyStruct) {
            return (RsaPrivateKeyStruct) (Object) obj;
        } else if (obj != null) {
            t_2 seq = t_2.q(obj);
            RsaPrivateKeyStruct otherPrivateKey = new RsaPrivateKeyStruct();
            otherPrivateKey.otherPrimeInfos = null;
            @SuppressWarnings("unchecked")
            Enumeration<Object> enumObjects = seq.t();
            // The version must come first. Values outside 0..1 throw IllegalArgumentException
            // before any other field is read.
            k_2 versionInt = (k_2) enumObjects.nextElement();
            int versionValue = versionInt.x();
            if (versionValue >= 0 && versionValue <= 1) {
                otherPrivateKey.version = versionInt.t();
                // Eight integers follow in fixed order. A shorter sequence makes nextElement throw
                // NoSuchElementException.
                otherPrivateKey.modulus = ((k_2) enumObjects.nextElement()).t();
                otherPrivateKey.publicExponent = ((k_2) enumObjects.nextElement()).t();
                otherPrivateKey.privateExponent = ((k_2) enumObjects.nextElement()).t();
                otherPrivateKey.prime1 = ((k_2) enumObjects.nextElement()).t();
                otherPrivateKey.prime2 = ((k_2) enumObjects.nextElement()).t();
                otherPrivateKey.exponent1 = ((k_2) enumObjects.nextElement()).t();
                otherPrivateKey.exponent2 = ((k_2) enumObjects.nextElement()).t();
                otherPrivateKey.coefficient = ((k_2) enumObjects.nextElement()).t();

                // A tenth element is kept unchanged as otherPrimeInfos and written back as-is by
                // b().
                if (enumObjects.hasMoreElements()) {
                    Object nextElement = enumObjects.nextElement();
                    otherPrivateKey.otherPrimeInfos = (t_2) nextElement;
                }
                return otherPrivateKey;
            } else {
                throw new IllegalArgumentException("wrong version for RSA private key");
            }
        }
        return null;
    }

    @Override
    public r_2 b() {
        // The add order must match the read order in getInstance: version first, otherPrimeInfos
        // last and only when present.
        f_2 vector = new f_2(10);
        vector.a(new k_2(this.version));
        vector.a(new k_2(getModulus()));
        vector.a(new k_2(getPublicExponent()));
        vector.a(new k_2(getPrivateExponent()));
        vector.a(new k_2(getPrime1()));
        vector.a(new k_2(getPrime2()));
        vector.a(new k_2(getExponent1()));
        vector.a(new k_2(getExponent2()));
        vector.a(new k_2(getCoefficient()));
        if (this.otherPrimeInfos != null) {
            vector.a(this.otherPrimeInfos);
        }
        return new e1_2(vector);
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
