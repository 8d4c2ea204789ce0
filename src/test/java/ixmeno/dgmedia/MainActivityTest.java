package ixmeno.dgmedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;

/** The home screen, started as the launcher starts it (never destroyed: its onDestroy ends the process). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static void set(String key, Object value) {
        android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
                .getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value); else e.putString(key, (String) value);
        e.commit();
    }

    static MainActivity home() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(home).getNextStartedActivity(); // the permission request
        return home;
    }

    static Intent click(MainActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void buttonsFollowSettingsAndOpenTheirScreens() {
        MainActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.TvButton).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.TvRecButton).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.plistButton).getVisibility());

        ShadowActivity.IntentForResult settings;
        home.findViewById(R.id.serverButton).performClick();
        settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1, settings.intent.getIntExtra("TABNUM", -1));
        assertEquals(58109, settings.requestCode);

        set("SMBHOST", "127.0.0.2");
        set("TVHHOST", "127.0.0.2");
        set("ARECMNG", true);
        // Back from settings, the buttons follow the new settings.
        shadowOf(home).receiveResult(settings.intent, 0, null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.TvButton).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.arecButton).getVisibility());
        Intent smb = click(home, R.id.serverButton);
        assertEquals(MediaSelectorSmb.class.getName(), smb.getComponent().getClassName());
        assertEquals("smb://127.0.0.2/", smb.getStringExtra("DIR"));

        Intent tv = click(home, R.id.TvButton);
        assertEquals(MediaSelectorTv.class.getName(), tv.getComponent().getClassName());
        assertEquals("127.0.0.2", tv.getStringExtra("HOST"));
        assertEquals("Og==", tv.getStringExtra("AUTH").trim());
        assertEquals(AutoRecActivity.class.getName(), click(home, R.id.arecButton).getComponent().getClassName());
        assertEquals(MediaSelectorTvRec.class.getName(), click(home, R.id.TvRecButton).getComponent().getClassName());
    }

    @Test
    public void loopbackHostsAreRefusedAndCredentialsGoIntoTheUrl() {
        set("SMBHOST", "localhost");
        MainActivity home = home();
        home.findViewById(R.id.serverButton).performClick();
        assertEquals(1, shadowOf(home).getNextStartedActivityForResult().intent.getIntExtra("TABNUM", -1));

        set("SMBHOST", "127.0.0.2");
        set("SMBUSER", "dg user");
        assertEquals("smb://dg%20user@127.0.0.2/", click(home, R.id.serverButton).getStringExtra("DIR"));
        set("SMBPASS", "p:w");
        assertEquals("smb://dg%20user:p%3Aw@127.0.0.2/", click(home, R.id.serverButton).getStringExtra("DIR"));
    }

    @Test
    public void tvButtonsStayHiddenWithoutHostAndAutoRecordNeedsItsSetting() {
        set("ARECMNG", true);
        MainActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.arecButton).getVisibility());
        set("TVHHOST", "127.0.0.2");
        set("ARECMNG", false);
        home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.TvRecButton).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.arecButton).getVisibility());
    }

    @Test
    public void localPlaylistIsPassedAsItsContents() throws Exception {
        File m3u = new File(RuntimeEnvironment.getApplication().getCacheDir(), "list.m3u");
        try (FileWriter w = new FileWriter(m3u)) {
            w.write("#EXTINF:-1,Radio\nhttp://127.0.0.1/radio.mp3\n");
        }
        set("PLISTURL", m3u.getPath());
        MainActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.plistButton).getVisibility());
        Intent plist = click(home, R.id.plistButton);
        assertEquals(MediaSelectorPlist.class.getName(), plist.getComponent().getClassName());
        assertEquals("#EXTM3U\n#EXTINF:-1,Radio\nhttp://127.0.0.1/radio.mp3", plist.getStringExtra("PLURL").trim());

        try (FileWriter w = new FileWriter(m3u)) {
            w.write("not a playlist\n");
        }
        home.findViewById(R.id.plistButton).performClick();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
