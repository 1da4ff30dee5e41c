/*
 * Wraps an ASN.1 SET and reads its elements as AlgorithmEntry values. getInstance accepts an
 * existing instance or anything ASN1Set.getInstance can parse. The accessors convert elements on
 * every call, so each element must have the sequence shape that AlgorithmEntry.getInstance
 * expects.
 */
package asn1ext;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;

public final class AttributeSequence extends ASN1Object {
	private ASN1Set elements;

	/**
	 * Return an AttributeSequence object from the given object, or null for null.
	 * 
	 * @param obj the object we want converted.
	 */
	public static AttributeSequence getInstance(
		Object  obj) {
		if (obj instanceof AttributeSequence) {
		   return (AttributeSequence)obj;
		} else if (obj != null) {
			ASN1Set elements = ASN1Set.getInstance(obj);
			AttributeSequence result = new AttributeSequence();
			result.elements = elements;

			return result;

		} else {
			return null;
		}
	}

	/**
	 * An empty set yields null here rather than an attempt to read index 0.
	 */
	public final AlgorithmEntry getFirstItem() {
		if (size() == 0) {
			return null;
		}

		return AlgorithmEntry.getInstance(elements.getObjectAt(0));
	}

	public final AlgorithmEntry[] getItems() {
		int size = size();
		AlgorithmEntry[] result = new AlgorithmEntry[size];
		// A new array is built on each call, so replacing its slots does not touch the wrapped
		// set.
		for (int i = 0; i != size; ++i) {
			result[i] = AlgorithmEntry.getInstance(elements.getObjectAt(i));
		}

		return result;
	}

	public final boolean isMultiple() {
		return size() > 1;
	}

	public final int size() {
		return elements.size();
	}

	@Override
	public final ASN1Primitive toASN1Primitive() {
		return elements;
	}
}
