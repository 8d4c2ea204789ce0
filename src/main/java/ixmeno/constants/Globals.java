/*
 * Holds process-wide mutable static values that any class may read or reassign, lasting only while
 * the process runs.
 */
package ixmeno.constants;

public class Globals {
    public static boolean isVod = false;
    public static boolean isPTv = false;
    public static String CurrentPlaying = "";
    public static int isProdad = 1;
    public static String NOTIFICATION_CHANNEL_ID = "ixmeno.dgmedia";
    public static String SPLTAG = "SPLITTAG";
    public static long graceVal = 24*60*60;     // one day in seconds
}
