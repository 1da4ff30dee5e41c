package asn1ext;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public final class AlgorithmEntry extends ASN1Object {
	private ASN1ObjectIdentifier algorithm;
	private ASN1Encodable parameters;

	/** 
	 * return an AlgorithmEntry object from the given object.
	 *
	 * @param obj the object we want converted.
	 * @exception java.lang.IllegalArgumentException if the object is null.
	 */
	public static AlgorithmEntry getInstance(
			ASN1Encodable  obj) {
		if (obj instanceof AlgorithmEntry) {
			return (AlgorithmEntry)obj;
		} else if (obj != null) {
			// Assumes at least two elements. The first is cast to ASN1ObjectIdentifier and throws
			// ClassCastException if it is anything else.
			ASN1Sequence seq = ASN1Sequence.getInstance(obj);
			AlgorithmEntry result = new AlgorithmEntry();
			result.algorithm = (ASN1ObjectIdentifier)seq.getObjectAt(0);
			result.parameters = seq.getObjectAt(1);

			return result;

		} else {
			throw new IllegalArgumentException("null value in getInstance()");
		}
	}

	public final ASN1ObjectIdentifier getAlgorithm() {
		return algorithm;
	}

	public final ASN1Encodable getParameters() {
		return parameters;
	}

	/**
	 * Writes algorithm then parameters, the same positions getInstance reads back.
	 */
	@Override
	public final ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector(2);
		v.add(algorithm);
		v.add(parameters);

		return new DERSequence(v);
	}
}
