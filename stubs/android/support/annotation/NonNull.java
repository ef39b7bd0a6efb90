// Stand-in for android.support.annotation.NonNull (support-annotations): marks a value that is never null; no checks here.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}
