// Stand-in for the outside view-injection library's field annotation (obfuscated f.a.b.a.c_2):
// a() is the view id that f.a.b_2 looks up for the annotated field.
package f.a.b.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface c_2 {
    int a();
}
