/*
 * Collects a version integer, a signature set, an OptionalTaggedSequence and two more sets, and
 * encodes them in that fixed order as a DL sequence. The validity set is written with implicit tag
 * 0 only when it is non-null. The tag 1 slot stays empty because the constructor always sets it to
 * null.
 */
package crypto.asn1.keys;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;

public final class TbsCertificateStructure extends ASN1Object implements Asn1Identifiers {
   private ASN1Integer version;
   private ASN1Set signature;
   private OptionalTaggedSequence issuer;
   private ASN1Set validity;
   private ASN1Set subjectUniqueId;
   private ASN1Set extensions;

   public TbsCertificateStructure(ASN1Integer version, DERSet signature, OptionalTaggedSequence oid, DERSet validity, DERSet keyBits) {
      this.version = version;
      this.signature = signature;
      this.issuer = oid;
      this.validity = validity;
      this.subjectUniqueId = null;
      // The keyBits set becomes the last element of the sequence, with no tag.
      this.extensions = keyBits;
   }

   @Override
   public ASN1Primitive toASN1Primitive() {
      ASN1EncodableVector v = new ASN1EncodableVector(6);
      v.add(this.version);
      v.add(this.signature);
      v.add(this.issuer);
      if (this.validity != null) {
         // Implicit tagging replaces the set's own tag with context tag 0 instead of wrapping it.
         v.add(new DERTaggedObject(false, 0, this.validity));
      }
      if (this.subjectUniqueId != null) {
         v.add(new DERTaggedObject(false, 1, this.subjectUniqueId));
      }
      v.add(this.extensions);
      return new DLSequence(v);
   }
}
