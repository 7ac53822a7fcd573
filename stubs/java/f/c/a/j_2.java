// Stand-in for an unnamed library's on/off switch that the app turns on at start.
package f.c.a;

public final class j_2 {
    private static boolean enabled;

    public static void i(boolean on) {
        enabled = on;
    }
}
