/*
 * Three process-wide static boolean flags, each starting as false.
 */
package app.live.ad;

public class GiftFlags {
    public static boolean enabled = false;
    public static boolean muted = false;
    public static boolean running = false;
}
