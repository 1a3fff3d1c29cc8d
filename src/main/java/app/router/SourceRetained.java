/*
 * Marker annotation kept only in source; the compiler discards it.
 */
package app.router;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SourceRetained {
}
