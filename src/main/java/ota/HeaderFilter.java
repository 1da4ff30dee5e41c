/*
 * A Predicate whose test depends on kind. Kind 0 matches SWITCH_SLOT_ON_REBOOT strings, 3 matches
 * beans with result 1, and 1, 2 and any other kind match empty strings.
 */
package ota;

import android.text.TextUtils;

import app.sota.InstallRecordAppBean;

import java.util.function.Predicate;

public final class HeaderFilter implements Predicate {
   public final int kind;

   public HeaderFilter(int kind) {
this.kind = kind;
   }

@Override
public final boolean test(final Object obj) {
   switch (this.kind) {
	// applyPayloadFile uses this to strip an existing slot-switch header before appending its own.
	case 0: {
	   return ((String) obj).toUpperCase().contains("SWITCH_SLOT_ON_REBOOT".toUpperCase());
	}
	case 1: {
	   return TextUtils.isEmpty((String) obj);
	}
	case 2: {
	   return TextUtils.isEmpty((String) obj);
	}
	case 3: {
	   return 1 == ((InstallRecordAppBean) obj).result;
	}
	default: {
	   return TextUtils.isEmpty((String) obj);
	}
   }
}

}
