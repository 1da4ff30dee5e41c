package asn1ext;

import java.util.Enumeration;

import asn1format.CustomItemsFormat;
import asn1format.DefaultItemsFormat;
import asn1format.ItemsFormat;

import org.bouncycastle.asn1.d_2;
import org.bouncycastle.asn1.e1_2;
import org.bouncycastle.asn1.e_2;
import org.bouncycastle.asn1.m_2;
import org.bouncycastle.asn1.r_2;
import org.bouncycastle.asn1.t_2;

public final class SignedItems extends m_2 implements d_2 {
	public static final int DEFAULT_VERSION = 0;

	private ItemsFormat owner;
	private AttributeSequence[] items;

	private e1_2 encoded;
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
	    e_2 obj) {
		if (obj instanceof SignedItems) {
			return (SignedItems)obj;
		} else if (obj != null) {
			return new SignedItems(t_2.q(obj));
		}

		return null;
	}

	private SignedItems(t_2 seq) {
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
			e_2 obj) {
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
			return new SignedItems(owner, t_2.q(obj));
		}

		return null;
	}

	private SignedItems(
			ItemsFormat owner,
			t_2     seq) {
		this.owner = owner;

		this.items = new AttributeSequence[seq.size()];

		boolean isBer = true;
		int i = 0;
		for (Enumeration e = seq.t(); e.hasMoreElements();) {
			Object o = e.nextElement();
			AttributeSequence att = AttributeSequence.getInstance(o);
			// Stays true only if getInstance returned the very same object for every element.
			isBer &= (att == o);
			items[i++] = att;
		}

		// reuse the sequence when every element was already an AttributeSequence
		encoded = isBer ? e1_2.v(seq) : new e1_2(items);
	}

	public final AttributeSequence[] getItems() {
		// A shallow copy, so callers cannot reorder or replace the shared array.
		return items.clone();
	}

	/**
	 * Produce an object suitable for an org.bouncycastle.asn1.e_2.
	 */
	@Override
	public final r_2 b() {
		return encoded;
	}

	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		// A plain t_2 may also compare equal to this object.
		if (!(o instanceof SignedItems) && !(o instanceof t_2)) {
			return false;
		}

		r_2 om = ((e_2)o).b();
		// Encoding equality is tried first. Otherwise the other value is re-parsed and compared by
		// format, and any parse failure means not equal.
		if (encoded.l(om)) {
			return true;
		}

		try {
			SignedItems b = new SignedItems(t_2.q(((e_2)o).b()));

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
