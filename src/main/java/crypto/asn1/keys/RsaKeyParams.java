package crypto.asn1.keys;

import java.math.BigInteger;
import java.util.Enumeration;

import org.bouncycastle.asn1.e1_2;
import org.bouncycastle.asn1.f_2;
import org.bouncycastle.asn1.k_2;
import org.bouncycastle.asn1.m_2;
import org.bouncycastle.asn1.r_2;
import org.bouncycastle.asn1.t_2;

public final class RsaKeyParams extends m_2 {
    k_2 first;
    k_2 second;
    k_2 third;

    /**
     * A third of 0 means absent: it is stored as null and omitted from the encoding.
     */
    public RsaKeyParams(BigInteger first, BigInteger second, int third) {
        this.first = new k_2(first);
        this.second = new k_2(second);
        this.third = (third != 0 ? new k_2(third) : null);
    }

    /**
     * Returns the same object if it is already an RsaKeyParams, and null for null input. Otherwise
     * reads two required elements and an optional third.
     */
    public static RsaKeyParams getInstance(t_2 obj) {
        if ((Object) obj instanceof RsaKeyParams) {
            return (RsaKeyParams) (Object) obj;
        } else if (obj != null) {
            t_2 seq = t_2.q(obj);
            RsaKeyParams params = new RsaKeyParams();
            @SuppressWarnings("unchecked")
            Enumeration<Object> enumObjects = seq.t();
            params.first = k_2.q(enumObjects.nextElement());
            params.second = k_2.q(enumObjects.nextElement());
            if (enumObjects.hasMoreElements()) {
                Object nextElement = enumObjects.nextElement();
                // The third element is cast, not converted like the first two, so it must already
                // be a k_2.
                params.third = (k_2) nextElement;
            } else {
                params.third = null;
            }
            return params;
        }
        return null;
    }

    public BigInteger getFirst() {
        return this.first.s();
    }

    public BigInteger getSecond() {
        return this.second.s();
    }

    public BigInteger getThird() {
        return this.third == null ? null : this.third.s();
    }

    @Override
    public r_2 b() {
        f_2 vector = new f_2(3);
        vector.a(this.first);
        vector.a(this.second);
        // Mirrors the constructor. A null third is left out, so two-element sequences stay two
        // elements.
        if (getThird() != null) {
            vector.a(this.third);
        }
        return new e1_2(vector);
    }

    public RsaKeyParams() {
    }
}
