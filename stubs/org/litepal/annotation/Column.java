// Stand-in for LitePal 1.x (not served): only the members this app calls, storing in SQLite.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Column settings of an entity field. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** Value of the column where a row gives none. */
    String defaultValue() default "";
}
