/*
 * Exposes one int constant through a public static field.
 */
package androidx.lifecycle.a0;

public final class a {
    public static final int a = 2131231261;
}
