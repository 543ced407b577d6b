/*
 * Kept at runtime so these values can be read by reflection from a continuation class; any element
 * not given defaults to empty.
 */
package app.coroutines;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the class (c), source file (f), suspension lines (l) and method (m) a continuation resumes. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DebugMetadata {
    String c() default "";

    String f() default "";

    int[] l() default {};

    String m() default "";
}
