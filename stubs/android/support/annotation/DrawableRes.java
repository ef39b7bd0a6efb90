// Stand-in for android.support.annotation.DrawableRes (support-annotations): marks an int that is a drawable resource id; no checks here.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface DrawableRes {
}
