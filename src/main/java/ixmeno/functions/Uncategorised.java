package ixmeno.functions;

import android.app.ActivityManager;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import ixmeno.dgmedia.Tools;

/**
 * loadWeb, toggleFullscreen and convertSmbFileToFile are Tools' own static methods, reached
 * through this class. The members below are not in Tools.
 */
public abstract class Uncategorised extends Tools {

    /**
     * Lower-case 32-character hex MD5 of the UTF-8 bytes. Used as the cache file name of
     * thumbnails and logos, so the same URL always maps to the same file.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime has MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when a service of that class is among the running services the system reports.
     */
    public static boolean checkServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null)
            return false;
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * Turns the escapes of a JavaScript string literal into the characters they stand for:
     * \\uXXXX, \\xXX, \\n, \\t, \\r, \\b, \\f, \\v, \\0, and a backslash before any other
     * character (\\/, \\", \\', \\\\) gives that character. A \\u or \\x without enough hex
     * digits, and a lone backslash at the end, are kept as they are.
     */
    public static String parseJsString(String s) {
        if (s == null || s.indexOf('\\') < 0)
            return s;
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= n) {
                sb.append(c);
                i++;
                continue;
            }
            char e = s.charAt(i + 1);
            switch (e) {
                case 'u':
                case 'x':
                    int digits = e == 'u' ? 4 : 2;
                    int code = hexValue(s, i + 2, digits);
                    if (code < 0) {
                        sb.append(c).append(e);
                        i += 2;
                    } else {
                        sb.append((char) code);
                        i += 2 + digits;
                    }
                    continue;
                case 'n':
                    sb.append('\n');
                    break;
                case 't':
                    sb.append('\t');
                    break;
                case 'r':
                    sb.append('\r');
                    break;
                case 'b':
                    sb.append('\b');
                    break;
                case 'f':
                    sb.append('\f');
                    break;
                case 'v':
                    sb.append('\u000b');
                    break;
                case '0':
                    sb.append('\0');
                    break;
                default:
                    sb.append(e);
                    break;
            }
            i += 2;
        }
        return sb.toString();
    }

    /**
     * The value of exactly count hex digits at start, or -1 when there are fewer.
     */
    private static int hexValue(String s, int start, int count) {
        if (start + count > s.length())
            return -1;
        int value = 0;
        for (int k = start; k < start + count; k++) {
            int d = Character.digit(s.charAt(k), 16);
            if (d < 0)
                return -1;
            value = value * 16 + d;
        }
        return value;
    }
}
