package asn1ext;

import java.util.Enumeration;

import asn1format.CustomItemsFormat;
import asn1format.DefaultItemsFormat;
import asn1format.ItemsFormat;

import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public final class SignedItems extends ASN1Object implements ASN1Choice {
	public static final int DEFAULT_VERSION = 0;

	private ItemsFormat owner;
	private AttributeSequence[] items;

	private DERSequence encoded;
	private boolean hashComputed; private int cachedHash;

	/**
	 * The format used by getInstance; withOwner substitutes the caller's format.
	 */
	private static DefaultItemsFormat DEFAULT_PARAMS = DefaultItemsFormat.INSTANCE;

	/**
	 * Leaves owner, items and encoded null. withOwner fills them in afterwards.
	 */
	public SignedItems() {
	}

	/**
	 * Return a SignedItems object from the given object, or null for null.
	 * 
	 * @param obj the object we want converted.
	 */
	public static SignedItems getInstance(
	    ASN1Encodable obj) {
		if (obj instanceof SignedItems) {
			return (SignedItems)obj;
		} else if (obj != null) {
			return new SignedItems(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	private SignedItems(ASN1Sequence seq) {
		this(DEFAULT_PARAMS, seq);
	}

	/**
	 * return a new SignedItems object, or null for null.
	 * 
	 * @param owner the format used by the new object.
	 * @param obj the object we want converted.
	 */
	public static SignedItems withOwner(
			CustomItemsFormat    owner,
			ASN1Encodable obj) {
		if (obj instanceof SignedItems) {
			SignedItems other = (SignedItems)obj;

			SignedItems result = new SignedItems();
			result.owner = owner;
			// Shares the other instance's items array and encoding by reference; only the owner
			// differs.
			result.items = other.items;
			result.encoded = other.encoded;

			return result;
		} else if (obj != null) {
			return new SignedItems(owner, ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	private SignedItems(
			ItemsFormat owner,
			ASN1Sequence     seq) {
		this.owner = owner;

		this.items = new AttributeSequence[seq.size()];

		boolean isBer = true;
		int i = 0;
		for (Enumeration e = seq.getObjects(); e.hasMoreElements();) {
			Object o = e.nextElement();
			AttributeSequence att = AttributeSequence.getInstance(o);
			// Stays true only if getInstance returned the very same object for every element.
			isBer &= (att == o);
			items[i++] = att;
		}

		// reuse the sequence when every element was already an AttributeSequence
		encoded = isBer ? DERSequence.convert(seq) : new DERSequence(items);
	}

	public final AttributeSequence[] getItems() {
		// A shallow copy, so callers cannot reorder or replace the shared array.
		return items.clone();
	}

	/**
	 * Produce an object suitable for an org.bouncycastle.asn1.ASN1Encodable.
	 */
	@Override
	public final ASN1Primitive toASN1Primitive() {
		return encoded;
	}

	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		// A plain ASN1Sequence may also compare equal to this object.
		if (!(o instanceof SignedItems) && !(o instanceof ASN1Sequence)) {
			return false;
		}

		ASN1Primitive om = ((ASN1Encodable)o).toASN1Primitive();
		// Encoding equality is tried first. Otherwise the other value is re-parsed and compared by
		// format, and any parse failure means not equal.
		if (encoded.equals(om)) {
			return true;
		}

		try {
			SignedItems b = new SignedItems(ASN1Sequence.getInstance(((ASN1Encodable)o).toASN1Primitive()));

			return ItemsFormat.areEqual(this, b);

		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		// The hash is computed once and cached. This relies on items never changing after
		// construction.
		if (hashComputed) {
			return cachedHash;
		}

		hashComputed = true; cachedHash = ItemsFormat.calculateHashCode(this);

		return cachedHash;
	}

	@Override
	public final String toString() {
		return owner.toString(this);
	}
}
