/*
 * Static helpers shared across the app: typed reads and writes to one app-private preferences
 * file, toasts that replace the previous toast of the same kind, system UI flag changes for
 * immersive fullscreen, device checks for desktop mode and TV hardware, and lookups from file or
 * channel names to drawable resources. Toast state lives in two static fields, so calls from any
 * screen cancel the earlier toast instead of stacking. A value saved through SaveSetting is read
 * back through the GetSetting overload of the same value type. Path conversion, stream reading and
 * opening a web page are standalone helpers with no shared state.
 */
package ixmeno.dgmedia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/**
 * Abstract, and every member is static, so callers use the class only as a holder of helpers and
 * process-wide fields.
 */
public abstract class Tools extends Application {

    public static String CurrentPlaying = "";
    public static int isProdad = 1;

    /**
     * Reads from the private "Settings" preferences file and returns defa when the key is absent;
     * a key stored under another type makes getString throw ClassCastException, so read each key
     * with the overload matching how it was saved.
     */
    public static String GetSetting(Context aContext, String key, String defa) {
        SharedPreferences mSharedPreferences = aContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return mSharedPreferences.getString(key, defa);
    }

    /**
     * Same "Settings" file as the other overloads; defa is returned only when the key is missing,
     * not when it holds a non-boolean value.
     */
    public static boolean GetSetting(Context aContext, String key, boolean defa) {
        SharedPreferences mSharedPreferences = aContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(key, defa);
    }

    /**
     * Integer counterpart of the readers above, backed by the same preferences file.
     */
    public static int GetSetting(Context aContext, String key, int defa) {
        SharedPreferences mSharedPreferences = aContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return mSharedPreferences.getInt(key, defa);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * GetSetting call right after sees the new value even before the write finishes.
     */
    public static void SaveSetting(Context aContext, String key, String val) {
        SharedPreferences mSharedPreferences = aContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public static void SaveSetting(Context aContext, String key, boolean val) {
        SharedPreferences mSharedPreferences = aContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    public static void SaveSetting(Context aContext, String key, int val) {
        SharedPreferences mSharedPreferences = aContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, val);
        editor.apply();
    }

    public static String convertSmbFileToFile(String url) {
        // substring(6) drops the six-character scheme prefix, and every "$" becomes ":" so an
        // administrative share name reads as a drive letter.
        String path = url.substring(6).replace("$",":"), str = "";
        String[] fs = path.split("/");
        // Starting at 1 skips fs[0], the host; split drops trailing empty strings, so a URL ending
        // in "/" yields the same result as one without.
        for (int i = 1; i < fs.length; i++) {
            str = str + fs[i] + "\\";
            // Each segment is followed by a backslash, so the last pass removes the one trailing
            // backslash.
            if (i == fs.length - 1)
                str = str.substring(0, str.length() - 1);
        }
        return  str;
    }

    /**
     * Kept separately from playToast so that a plain message and a playback notice can show at the
     * same time, each cancelling only an earlier toast of its own kind.
     */
    static Toast msgToast;
    static Toast playToast;

    /**
     * Cancelling the previous toast first means rapid calls show only the newest text rather than
     * queueing every message.
     */
    public static void ShowToast(Context context, String str, int duration) {
        if (msgToast != null)
            msgToast.cancel();
        msgToast = Toast.makeText(context, str, duration);
        msgToast.show();
    }

    public static void ShowPlayToast(Context context, String str, int duration) {
        if (playToast != null)
            playToast.cancel();
        // The toast layout must contain a TextView with id text, or setText fails on a null view.
        View layout = LayoutInflater.from(context).inflate(R.layout.toast, null);
        TextView textView = layout.findViewById(R.id.text);
        textView.setText(str);

        playToast = new Toast(context);
        // Shown near the top of the screen, pushed 50 pixels down from the top edge.
        playToast.setGravity(Gravity.TOP, 0, 50);
        playToast.setDuration(duration);
        playToast.setView(layout);
        playToast.show();
    }

    /**
     * XOR flips each flag from the decor view's current state, so two calls in a row restore the
     * original visibility; flags added in later API levels are left alone on older devices.
     */
    public static void toggleFullscreen(Activity activity) {
        int flag = activity.getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flag ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flag ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    /**
     * Starting from SYSTEM_UI_FLAG_VISIBLE, which is zero, makes each XOR act as a plain set, so
     * the result replaces any flags that were already on rather than toggling them.
     */
    public static void setFullscreen(Activity activity) {
        int flag = View.SYSTEM_UI_FLAG_VISIBLE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flag ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flag ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            activity.getWindow().clearFlags(4096);
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    /**
     * Returns true only when the configuration class exposes both public fields and the instance
     * value equals the constant; on any other device or configuration the lookups fail and the
     * method returns false.
     */
    public static boolean IsDexMode(Context aContext) {
        Configuration configuration = aContext.getResources().getConfiguration();
        try {
            Field semDesktopModeEnabled = configuration.getClass().getField("SEM_DESKTOP_MODE_ENABLED");
            Class semDesktopModeEnabledClass = semDesktopModeEnabled.getType();
            // For a static field, Field.getInt ignores its argument, so the value passed here does
            // not affect the result.
            int SEM_DESKTOP_MODE_ENABLED = semDesktopModeEnabled.getInt(semDesktopModeEnabledClass);
            Field semDesktopMode = configuration.getClass().getField("semDesktopModeEnabled");
            // This field is read from the live configuration instance, unlike the constant above.
            int SEM_DESKTOP_MODE_ENABLED_CONF = semDesktopMode.getInt(configuration);
            if (SEM_DESKTOP_MODE_ENABLED == SEM_DESKTOP_MODE_ENABLED_CONF)
                return true;
        } catch (NoSuchFieldException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
        return false;
    }

    /**
     * Judges by file name only, through a case-insensitive suffix match against six audio
     * extensions, so "Song.MP3" counts but a file without an extension never does.
     */
    public static boolean IsAudio(String fname) {
        return (fname.toLowerCase().endsWith(".flac") || fname.toLowerCase().endsWith(".m4a") ||
                fname.toLowerCase().endsWith(".mp3") || fname.toLowerCase().endsWith(".ogg") ||
                fname.toLowerCase().endsWith(".wav") || fname.toLowerCase().endsWith(".wma"));
    }

    /**
     * Below Lollipop the check returns false without asking the package manager; otherwise either
     * the television or the leanback feature is enough.
     */
    public static boolean isATV(Context c) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;
        PackageManager pm = c.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
                || pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            return true;
        }
        return false;
    }

    /**
     * An empty address does nothing; the "URL" extra is the key the web activity reads.
     */
    public static void loadWeb(Context context, String web) {
        if (!web.isEmpty()) {
            Intent intent = new Intent(context, WebActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, such as the
            // application context, or startActivity throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("URL", web);
            context.startActivity(intent);
        }
    }

    /**
     * Reads the whole stream as text in the platform default charset; readLine strips line endings
     * and lines are joined with no separator, so "a\nb" comes back as "ab".
     */
    public static String readStream(InputStream is) {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            String read;
            while ((read = br.readLine()) != null) {
                sb.append(read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    // Closing the reader also closes the caller's stream, so it cannot be read
                    // again afterwards.
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Picks an icon from the file name's ending, matched case-insensitively; the first matching
     * branch wins, so "Clip.MKV" gives the mkv icon and an unknown ending keeps the generic ext
     * icon.
     */
    public static int VideoIconID(String fl) {
        int ret = R.drawable.ext;
        if (fl.toLowerCase().endsWith(".avi"))
            ret = R.drawable.avi;
        else if (fl.toLowerCase().endsWith(".mp4"))
            ret = R.drawable.mp4;
        else if (fl.toLowerCase().endsWith(".m4v"))
            ret = R.drawable.m4v;
        else if (fl.toLowerCase().endsWith(".mkv"))
            ret = R.drawable.mkv;
        else if (fl.toLowerCase().endsWith(".mov"))
            ret = R.drawable.mov;
        else if (fl.toLowerCase().endsWith("mpg"))
            ret = R.drawable.mpg;
        else if (fl.toLowerCase().endsWith(".wmv"))
            ret = R.drawable.wmv;
        else if (fl.toLowerCase().endsWith(".divx"))
            ret = R.drawable.divx;
        else if (fl.toLowerCase().endsWith(".mpeg"))
            ret = R.drawable.mpg;
        else if (fl.toLowerCase().endsWith(".vob"))
            ret = R.drawable.vob;
        else if (fl.toLowerCase().endsWith(".flv"))
            ret = R.drawable.flv;
        else if (fl.toLowerCase().endsWith(".webm"))
            ret = R.drawable.webm;
        else if (fl.toLowerCase().endsWith(".flac"))
            ret = R.drawable.flac;
        else if (fl.toLowerCase().endsWith(".m4a"))
            ret = R.drawable.m4a;
        else if (fl.toLowerCase().endsWith(".mp3"))
            ret = R.drawable.mp3;
        else if (fl.toLowerCase().endsWith(".ogg"))
            ret = R.drawable.ogg;
        else if (fl.toLowerCase().endsWith(".wav"))
            ret = R.drawable.wav;
        else if (fl.toLowerCase().endsWith(".wma"))
            ret = R.drawable.wma;
        // Audio endings are matched too, so the same lookup serves music files in a listing.
        return ret;
    }

    /**
     * Maps a channel name to its logo by exact, case-insensitive comparison of the whole name;
     * surrounding spaces or any other spelling fall through to the default tvdef icon, and several
     * names share one drawable.
     */
    public static int TvIconID(String chan) {
        int ret = R.drawable.tvdef;

        if (chan.toLowerCase().equals("abc"))
            ret = R.drawable.abc;
        else if (chan.toLowerCase().equals("abc hd"))
            ret = R.drawable.abc;
        else if (chan.toLowerCase().equals("abccomedy/kids"))
            ret = R.drawable.abc2;
        else if (chan.toLowerCase().equals("abc me"))
            ret = R.drawable.abc3;
        else if (chan.toLowerCase().equals("abc news"))
            ret = R.drawable.abcn;
        else if (chan.toLowerCase().equals("sbs one"))
            ret = R.drawable.sbs;
        else if (chan.toLowerCase().equals("sbs one hd"))
            ret = R.drawable.sbs;
        else if (chan.toLowerCase().equals("sbs viceland hd"))
            ret = R.drawable.sbs4;
        else if (chan.toLowerCase().equals("sbs world movies"))
            ret = R.drawable.sbs2;
        else if (chan.toLowerCase().equals("sbs food"))
            ret = R.drawable.sbs3;
        else if (chan.toLowerCase().equals("nine"))
            ret = R.drawable.nine;
        else if (chan.toLowerCase().equals("gwn7"))
            ret = R.drawable.gwn;
        else if (chan.toLowerCase().equals("win"))
            ret = R.drawable.win;
        else if (chan.toLowerCase().equals("gem"))
            ret = R.drawable.gem;
        else if (chan.toLowerCase().equals("ch-54"))
            ret = R.drawable.tvdef;
        else if (chan.toLowerCase().equals("go"))
            ret = R.drawable.go;
        else if (chan.toLowerCase().equals("7two"))
            ret = R.drawable.two;
        else if (chan.toLowerCase().equals("7mate"))
            ret = R.drawable.mate;
        else if (chan.toLowerCase().equals("win hd"))
            ret = R.drawable.winhd;
        else if (chan.toLowerCase().equals("bold"))
            ret = R.drawable.one;
        else if (chan.toLowerCase().equals("peach"))
            ret = R.drawable.eleven;
        else if (chan.toLowerCase().equals("sky news on win"))
            ret = R.drawable.skyn;
        else if (chan.toLowerCase().equals("double j"))
            ret = R.drawable.tvdef;
        else if (chan.toLowerCase().equals("7flix"))
            ret = R.drawable.sevenflix;
        else if (chan.toLowerCase().equals("9life"))
            ret = R.drawable.life;
        else if (chan.toLowerCase().equals("fox sports news"))
            ret = R.drawable.foxspn;
        else if (chan.toLowerCase().equals("outdoor channel"))
            ret = R.drawable.outdoor;
        else if (chan.toLowerCase().equals("pac-12"))
            ret = R.drawable.pac12;
        else if (chan.toLowerCase().equals("redbull tv"))
            ret = R.drawable.redbull;
        else if (chan.toLowerCase().equals("acctv"))
            ret = R.drawable.acctv;
        else if (chan.toLowerCase().equals("wtv perth"))
            ret = R.drawable.wtv;
        // Two names are mapped to tvdef on purpose, so they give the same icon as an unmatched
        // name.
        return ret;
    }

    /**
     * Same name table as TvIconID, but an unmatched name gives the generic ext icon instead of
     * tvdef, so unknown channels in recordings look like ordinary files.
     */
    public static int TvRecIconID(String chan) {
        int ret = R.drawable.ext;

        if (chan.toLowerCase().equals("abc"))
            ret = R.drawable.abc;
        else if (chan.toLowerCase().equals("abc hd"))
            ret = R.drawable.abc;
        else if (chan.toLowerCase().equals("abccomedy/kids"))
            ret = R.drawable.abc2;
        else if (chan.toLowerCase().equals("abc me"))
            ret = R.drawable.abc3;
        else if (chan.toLowerCase().equals("abc news"))
            ret = R.drawable.abcn;
        else if (chan.toLowerCase().equals("sbs one"))
            ret = R.drawable.sbs;
        else if (chan.toLowerCase().equals("sbs one hd"))
            ret = R.drawable.sbs;
        else if (chan.toLowerCase().equals("sbs viceland hd"))
            ret = R.drawable.sbs4;
        else if (chan.toLowerCase().equals("sbs world movies"))
            ret = R.drawable.sbs2;
        else if (chan.toLowerCase().equals("sbs food"))
            ret = R.drawable.sbs3;
        else if (chan.toLowerCase().equals("nine"))
            ret = R.drawable.nine;
        else if (chan.toLowerCase().equals("gwn7"))
            ret = R.drawable.gwn;
        else if (chan.toLowerCase().equals("win"))
            ret = R.drawable.win;
        else if (chan.toLowerCase().equals("gem"))
            ret = R.drawable.gem;
        else if (chan.toLowerCase().equals("ch-54"))
            ret = R.drawable.tvdef;
        else if (chan.toLowerCase().equals("go"))
            ret = R.drawable.go;
        else if (chan.toLowerCase().equals("7two"))
            ret = R.drawable.two;
        else if (chan.toLowerCase().equals("7mate"))
            ret = R.drawable.mate;
        else if (chan.toLowerCase().equals("win hd"))
            ret = R.drawable.winhd;
        else if (chan.toLowerCase().equals("bold"))
            ret = R.drawable.one;
        else if (chan.toLowerCase().equals("peach"))
            ret = R.drawable.eleven;
        else if (chan.toLowerCase().equals("sky news on win"))
            ret = R.drawable.skyn;
        else if (chan.toLowerCase().equals("double j"))
            ret = R.drawable.tvdef;
        else if (chan.toLowerCase().equals("7flix"))
            ret = R.drawable.sevenflix;
        else if (chan.toLowerCase().equals("9life"))
            ret = R.drawable.life;
        else if (chan.toLowerCase().equals("fox sports news"))
            ret = R.drawable.foxspn;
        else if (chan.toLowerCase().equals("outdoor channel"))
            ret = R.drawable.outdoor;
        else if (chan.toLowerCase().equals("pac-12"))
            ret = R.drawable.pac12;
        else if (chan.toLowerCase().equals("redbull tv"))
            ret = R.drawable.redbull;
        else if (chan.toLowerCase().equals("acctv"))
            ret = R.drawable.acctv;
        else if (chan.toLowerCase().equals("wtv perth"))
            ret = R.drawable.wtv;
        // Here the two names mapped to tvdef still show the channel default, unlike unmatched
        // names, which get ext.
        return ret;
    }

}
