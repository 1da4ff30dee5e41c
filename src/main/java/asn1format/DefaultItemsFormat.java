/*
 * Shared singleton; the protected constructor still lets subclasses add formats.
 */
package asn1format;

/**
 * The format SignedItems.getInstance uses.
 */
public class DefaultItemsFormat extends CustomItemsFormat {
	public static final DefaultItemsFormat INSTANCE = new DefaultItemsFormat();

	protected DefaultItemsFormat() {
	}
}
