// Stand-in for the column annotation of the bundled SDKs' SQLite mapping library: marks a stored
// field, with its column name, the schema version that added it and its default value.
package com.heytap.baselib.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface DbFiled {
    String dbColumnName() default "";

    int addedVersion() default 1;

    String defaultValue() default "";
}
