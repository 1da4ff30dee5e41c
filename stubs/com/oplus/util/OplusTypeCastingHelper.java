// Stand-in for the vendor framework's com.oplus.util.OplusTypeCastingHelper (vendor ROM class):
// casts an object to a vendor type when it is one.
package com.oplus.util;

public final class OplusTypeCastingHelper {

    private OplusTypeCastingHelper() {
    }

    public static <T> T typeCasting(Class<T> type, Object object) {
        if (type != null && type.isInstance(object)) {
            return type.cast(object);
        }
        return null;
    }
}
