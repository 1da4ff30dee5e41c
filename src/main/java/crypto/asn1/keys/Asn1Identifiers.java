package crypto.asn1.keys;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * The object identifiers that the PKCS structures of this package name.
 */
public interface Asn1Identifiers extends PKCSObjectIdentifiers {
}
