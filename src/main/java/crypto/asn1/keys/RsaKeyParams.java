/*
 * Holds two required ASN.1 integers and an optional third, and converts between BigInteger values
 * and a DER sequence of two or three integers. Instances come from the value constructor or from
 * getInstance parsing a sequence. toASN1Primitive writes them back in the same order and leaves
 * out the third when it is absent, so a parsed two-element sequence encodes again as two elements.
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

public final class RsaKeyParams extends ASN1Object {
    ASN1Integer first;
    ASN1Integer second;
    ASN1Integer third;

    public RsaKeyParams(BigInteger first, BigInteger second, int third) {
        this.first = new ASN1Integer(first);
        this.second = new ASN1Integer(second);
        // A zero third value is stored as null, so getThird returns null and the encoding holds
        // only two integers; for example third 0 gives a two-element sequence.
        this.third = (third != 0 ? new ASN1Integer(third) : null);
    }

    public static RsaKeyParams getInstance(ASN1Sequence obj) {
        if ((Object) obj instanceof RsaKeyParams) {
            return (RsaKeyParams) (Object) obj;
        } else if (obj != null) {
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            RsaKeyParams params = new RsaKeyParams();
            @SuppressWarnings("unchecked")
            Enumeration<Object> enumObjects = seq.getObjects();
            // The first two elements are read by position with no count check, and
            // ASN1Integer.getInstance converts each one rather than casting it.
            params.first = ASN1Integer.getInstance(enumObjects.nextElement());
            params.second = ASN1Integer.getInstance(enumObjects.nextElement());
            if (enumObjects.hasMoreElements()) {
                Object nextElement = enumObjects.nextElement();
                // The third element is cast, not converted like the first two, so it must already
                // be a ASN1Integer.
                params.third = (ASN1Integer) nextElement;
            } else {
                // A two-element sequence leaves the third absent, the same state the constructor
                // gives for a zero.
                params.third = null;
            }
            return params;
        }
        return null;
    }

    public BigInteger getFirst() {
        // getPositiveValue reads the encoded bytes as unsigned, so the value is never negative.
        return this.first.getPositiveValue();
    }

    public BigInteger getSecond() {
        return this.second.getPositiveValue();
    }

    public BigInteger getThird() {
        return this.third == null ? null : this.third.getPositiveValue();
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector(3);
        vector.add(this.first);
        vector.add(this.second);
        // Testing through getThird covers both ways the third can be absent: a zero passed to the
        // constructor or a two-element parse.
        if (getThird() != null) {
            vector.add(this.third);
        }
        return new DERSequence(vector);
    }

    public RsaKeyParams() {
    }
}
