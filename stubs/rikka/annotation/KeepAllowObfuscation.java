// Stand-in for the maker's rikka.annotation library: the marker annotation that tells the shrinker
// to keep a member (renaming allowed). It has no effect here.
package rikka.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface KeepAllowObfuscation {
}
