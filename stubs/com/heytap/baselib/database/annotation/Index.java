// Stand-in for the index annotation of the bundled SDKs' SQLite mapping library: the columns of
// one index of a table.
package com.heytap.baselib.database.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Index {
    String[] value();
}
