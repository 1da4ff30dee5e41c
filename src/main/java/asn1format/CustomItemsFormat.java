package asn1format;

/**
 * A format a caller supplies for SignedItems.withOwner.
 */
public class CustomItemsFormat extends ItemsFormat {
}
