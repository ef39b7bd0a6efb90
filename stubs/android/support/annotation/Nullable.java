// Stand-in for android.support.annotation.Nullable (support-annotations): marks a value that may be null; no checks here.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
