// Stand-in for the obfuscated JSON-mapping annotation sh.xq.f.sh_2: names the JSON key of a field.
package sh.xq.f;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface sh_2 {
    String value();
}
