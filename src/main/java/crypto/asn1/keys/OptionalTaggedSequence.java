package crypto.asn1.keys;

import org.bouncycastle.asn1.e_2;
import org.bouncycastle.asn1.f_2;
import org.bouncycastle.asn1.j0_2;
import org.bouncycastle.asn1.m_2;
import org.bouncycastle.asn1.n0_2;
import org.bouncycastle.asn1.n_2;
import org.bouncycastle.asn1.r_2;
import org.bouncycastle.asn1.s1_2;

public final class OptionalTaggedSequence extends m_2 implements Asn1Identifiers {
   private n_2 identifier;
   private e_2 taggedValue;
   private boolean definiteLength = true;

   public OptionalTaggedSequence(n_2 identifier, TbsCertificateStructure taggedValue) {
      this.identifier = identifier;
      this.taggedValue = taggedValue;
   }

   @Override
   public r_2 b() {
      f_2 v = new f_2(2);
      v.a(identifier);
      if (taggedValue != null) {
         v.a(new n0_2(true, 0, taggedValue));
      }

      // Element order is fixed: identifier first, then taggedValue wrapped with tag 0 only when
      // non-null. definiteLength is never changed from true, so j0_2 is always used.
      return this.definiteLength ? new j0_2(v) : new s1_2(v);
   }
}
