package asn1format;

import asn1ext.AlgorithmEntry;
import asn1ext.AttributeSequence;
import asn1ext.SignedItems;

/**
 * How a SignedItems value is compared, hashed and printed.
 */
public abstract class ItemsFormat {

	/**
	 * Two values are equal when they hold the same items, in the same order, with equal encodings.
	 */
	public static boolean areEqual(SignedItems a, SignedItems b) {
		AttributeSequence[] x = a.getItems();
		AttributeSequence[] y = b.getItems();
		// Order matters: the same items in another order are not equal.
		if (x.length != y.length) {
			return false;
		}
		for (int i = 0; i != x.length; i++) {
			if (!x[i].toASN1Primitive().equals(y[i].toASN1Primitive())) {
				return false;
			}
		}
		return true;
	}

	public static int calculateHashCode(SignedItems items) {
		int hash = 0;
		for (AttributeSequence item : items.getItems()) {
			// Order-dependent like areEqual, so equal values hash alike; items hashing 1 then 2
			// give 1*31+2 = 33.
			hash = hash * 31 + item.toASN1Primitive().hashCode();
		}
		return hash;
	}

	/**
	 * Prints the items as comma separated "oid=value" pairs, several values of one item joined by '+'.
	 */
	public String toString(SignedItems items) {
		StringBuilder sb = new StringBuilder();
		for (AttributeSequence item : items.getItems()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			AlgorithmEntry[] entries = item.getItems();
			for (int i = 0; i != entries.length; i++) {
				if (i > 0) {
					sb.append('+');
				}
				// The parameters are appended by their toString; a null prints as "null".
				sb.append(entries[i].getAlgorithm().getId()).append('=').append(entries[i].getParameters());
			}
		}
		return sb.toString();
	}
}
