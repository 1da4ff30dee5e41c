// Stand-in for the table annotation of the bundled SDKs' SQLite mapping library: names the table
// of an entity class and the schema version that added it.
package com.heytap.baselib.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DbEntity {
    String tableName();

    int addedVersion() default 1;

    Index[] indices() default {};
}
