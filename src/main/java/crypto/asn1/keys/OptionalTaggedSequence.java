package crypto.asn1.keys;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.BERTaggedObject;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.BERSequence;

public final class OptionalTaggedSequence extends ASN1Object implements Asn1Identifiers {
   private ASN1ObjectIdentifier identifier;
   private ASN1Encodable taggedValue;
   private boolean definiteLength = true;

   public OptionalTaggedSequence(ASN1ObjectIdentifier identifier, TbsCertificateStructure taggedValue) {
      this.identifier = identifier;
      this.taggedValue = taggedValue;
   }

   @Override
   public ASN1Primitive toASN1Primitive() {
      ASN1EncodableVector v = new ASN1EncodableVector(2);
      v.add(identifier);
      if (taggedValue != null) {
         v.add(new BERTaggedObject(true, 0, taggedValue));
      }

      // Element order is fixed: identifier first, then taggedValue wrapped with tag 0 only when
      // non-null. definiteLength is never changed from true, so DLSequence is always used.
      return this.definiteLength ? new DLSequence(v) : new BERSequence(v);
   }
}
