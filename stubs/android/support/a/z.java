// android.support.a.z: the support annotations' @Nullable under its renamed name (the served
// support-v4 19.1.0 has no annotations); a marker only.
package android.support.a;

public @interface z {
}
