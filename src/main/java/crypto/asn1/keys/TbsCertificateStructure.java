package crypto.asn1.keys;

import org.bouncycastle.asn1.f1_2;
import org.bouncycastle.asn1.f_2;
import org.bouncycastle.asn1.h1_2;
import org.bouncycastle.asn1.j0_2;
import org.bouncycastle.asn1.k_2;
import org.bouncycastle.asn1.m_2;
import org.bouncycastle.asn1.r_2;
import org.bouncycastle.asn1.w_2;

public final class TbsCertificateStructure extends m_2 implements Asn1Identifiers {
   private k_2 version;
   private w_2 signature;
   private OptionalTaggedSequence issuer;
   private w_2 validity;
   private w_2 subjectUniqueId;
   private w_2 extensions;

   /**
    * oid is stored as issuer and keyBits as extensions. subjectUniqueId is always null, so the tag
    * 1 element is never written.
    */
   public TbsCertificateStructure(k_2 version, f1_2 signature, OptionalTaggedSequence oid, f1_2 validity, f1_2 keyBits) {
      this.version = version;
      this.signature = signature;
      this.issuer = oid;
      this.validity = validity;
      this.subjectUniqueId = null;
      this.extensions = keyBits;
   }

   @Override
   public r_2 b() {
      // Output order is version, signature, issuer, then validity under tag 0 only when non-null,
      // then extensions.
      f_2 v = new f_2(6);
      v.a(this.version);
      v.a(this.signature);
      v.a(this.issuer);
      if (this.validity != null) {
         v.a(new h1_2(false, 0, this.validity, 0));
      }
      if (this.subjectUniqueId != null) {
         v.a(new h1_2(false, 1, this.subjectUniqueId, 0));
      }
      v.a(this.extensions);
      return new j0_2(v);
   }
}
