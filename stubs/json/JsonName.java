// Stand-in for the JSON field-name annotation of the bundled diagnosis SDK's result beans.
// It only records the wire name of a field; Gson does not read it.
package json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonName {
    String value();
}
