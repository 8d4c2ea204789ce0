/*
 * Drives the settings screen and the screens it opens under Robolectric. It covers tab choice by
 * click, swipe and the TABNUM extra, and text fields edited through a dialog. It also covers check
 * boxes and spinners that write the "Settings" shared preferences at once, credential saving on
 * the save button, a playlist file picker, the about and privacy pages and a colour screen test.
 * Tests call MainActivityTest.set with preference keys before opening the screen, and the screen
 * then shows those values. Static helpers open the screen, build synthetic touches and read
 * preferences back. idle() runs queued main-looper work after clicks that post dialogs or listener
 * calls.
 */
package ixmeno.dgmedia;

import static ixmeno.dgmedia.MainActivityTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings screen, opened from the home screen, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Panel ids in tab order. assertTab indexes this array by tab position, so the order must
     * match the tabs.
     */
    private static final int[] PANELS = {R.id.mainsets, R.id.smbsets, R.id.tvhsets, R.id.iptvsets, R.id.abtsets};

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads one key straight from the "Settings" preferences. getAll().get gives null for a key
     * never written, so a test can tell an absent key from one saved as an empty string.
     */
    static Object pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).getAll().get(key);
    }

    /**
     * Builds and sets up the screen with TABNUM set to the given tab. A later test shows that
     * out-of-range values such as 5 or -1 open tab 0.
     */
    static SettingsActivity open(int tab) {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("TABNUM", tab)).setup().get();
    }

    /** Exactly one panel shows, and its tab is the selected one. */
    static void assertTab(SettingsActivity s, int tab) {
        assertEquals(tab, ((TabLayout) s.findViewById(R.id.tabs)).getSelectedTabPosition());
        for (int i = 0; i < PANELS.length; i++) {
            // Every panel but the selected one must be INVISIBLE, not GONE.
            assertEquals(i == tab ? View.VISIBLE : View.INVISIBLE, s.findViewById(PANELS[i]).getVisibility());
        }
    }

    /**
     * Builds a single-pointer MotionEvent at (x, 400) with the given event time. A non-zero
     * buttons value makes the pointer a mouse, so the button state counts; zero makes it a finger.
     */
    static void touch(Activity a, int action, float x, long time, int buttons) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.toolType = buttons == 0 ? MotionEvent.TOOL_TYPE_FINGER : MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = 400; // below the panels' widgets
        // The remaining arguments are down time 0, one pointer, meta state 0, the button state, x
        // and y precision 1, device id 0, edge flags 0, source 0 and flags 0.
        a.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 1, new MotionEvent.PointerProperties[]{p},
                new MotionEvent.PointerCoords[]{c}, 0, buttons, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Sends a down, two moves and an up over 50 ms. In the tests, 280 to 40 is a 240 px swipe to
     * the left and moves to the next tab; 40 to 280 moves to the previous tab.
     */
    static void swipe(Activity a, float from, float to) {
        long t = SystemClock.uptimeMillis();
        touch(a, MotionEvent.ACTION_DOWN, from, t, 0);
        touch(a, MotionEvent.ACTION_MOVE, (from + to) / 2, t + 20, 0);
        touch(a, MotionEvent.ACTION_MOVE, to, t + 40, 0);
        touch(a, MotionEvent.ACTION_UP, to, t + 50, 0);
        idle();
    }

    /**
     * Sends only a down event with the secondary button, and the tests expect that alone to save
     * and finish the screen.
     */
    static void rightClick(Activity a) {
        touch(a, MotionEvent.ACTION_DOWN, 10, SystemClock.uptimeMillis(), MotionEvent.BUTTON_SECONDARY);
    }

    @Test
    public void settingsEditedFromHomeAreSavedAndTheHomeButtonsFollow() {
        // The home screen's settings button must start SettingsActivity for a result with request
        // code 58109. The screen is then built from that same intent.
        MainActivity home = MainActivityTest.home();
        home.findViewById(R.id.settingsButton).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(58109, opened.requestCode);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
        assertTab(s, 0);

        // Parallel arrays: field i lives on tab tabs[i] and receives values[i]. editText1 to
        // editText3 are on tab 1, editText4 to editText6 on tab 2 and editText7 on tab 3.
        int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5,
                R.id.editText6, R.id.editText7};
        int[] tabs = {1, 1, 1, 2, 2, 2, 3};
        String[] values = {"dg user", "dgpass", "127.0.0.2", "tv", "tvpass", "127.0.0.2", "http://127.0.0.1/tv.m3u"};
        for (int i = 0; i < fields.length; i++) {
            ((TabLayout) s.findViewById(R.id.tabs)).getTabAt(tabs[i]).view.performClick();
            assertTab(s, tabs[i]);
            TextView field = s.findViewById(fields[i]);
            // The preset text checks that the dialog opens holding the field's current value.
            field.setText("old" + i);
            field.performClick();
            idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText input = dialog.findViewById(R.id.dialogUserInput);
            assertEquals("old" + i, input.getText().toString());
            input.setText(values[i]);
            // OK on some fields, the keyboard's Done on the others
            if (i % 2 == 0) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            else input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();
            assertFalse(dialog.isShowing());
            assertEquals(values[i], field.getText().toString());
        }
        assertEquals("127.0.0.2", pref("TVHHOST")); // the TVHeadend host is kept at once
        // The SMB host is not stored yet; the SMB fields reach the preferences when the save
        // button is clicked.
        assertEquals(null, pref("SMBHOST"));

        // Ticking checkBox7 writes SAVAUTH true at once. With it ticked, the save below keeps the
        // SMB user and password.
        s.findViewById(R.id.checkBox7).performClick();
        assertEquals(true, pref("SAVAUTH"));
        // Copies the current configuration with a landscape orientation and passes it to
        // onConfigurationChanged directly, with no activity restart.
        Configuration turned = new Configuration(s.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        s.onConfigurationChanged(turned); // turning the device keeps the edits
        assertEquals("127.0.0.2", ((TextView) s.findViewById(R.id.editText3)).getText().toString());
        s.findViewById(R.id.saveBtn).performClick();
        assertTrue(s.isFinishing());
        assertEquals("dg user", pref("SMBUSER"));
        assertEquals("dgpass", pref("SMBPASS"));
        assertEquals("127.0.0.2", pref("SMBHOST"));
        assertEquals("", pref("TVHUSER")); // its box is not ticked
        assertEquals("", pref("TVHPASS"));
        assertEquals("http://127.0.0.1/tv.m3u", pref("PLISTURL"));

        // After the cancelled result, the home screen must show its TV and playlist buttons, now
        // that a TV host and a playlist URL are stored.
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.TvButton).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.plistButton).getVisibility());
    }

    @Test
    public void tabNumberPicksTheFirstTabAndSwipesMoveOneTabAtATime() {
        // Tab 3 of the five tabs numbered 0 to 4.
        SettingsActivity s = open(3);
        assertTab(s, 3);
        swipe(s, 280, 40); // right to left: the next tab
        assertTab(s, 4);
        swipe(s, 280, 40); // none after the last
        assertTab(s, 4);
        swipe(s, 40, 280);
        assertTab(s, 3);
        assertTab(open(5), 0);
        assertTab(open(-1), 0);
        // With no TABNUM extra at all, the screen also opens on tab 0.
        s = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        assertTab(s, 0);
        swipe(s, 40, 280); // none before the first
        assertTab(s, 0);
    }

    @Test
    public void checkBoxesAndSpinnersSaveTheirKeysAtOnce() {
        set("VIEWTYPE", "FILL");
        set("STBUFF", "5");
        SettingsActivity s = open(0);
        Spinner view = s.findViewById(R.id.combo1);
        Spinner profile = s.findViewById(R.id.combo2);
        Spinner buffer = s.findViewById(R.id.combo3);
        // The spinners start on the stored VIEWTYPE and STBUFF values. With no ENCTYPE stored, the
        // profile spinner shows "Pass".
        assertEquals("FILL", view.getSelectedItem());
        assertEquals("Pass", profile.getSelectedItem());
        assertEquals("5", buffer.getSelectedItem());
        assertFalse(view.isEnabled()); // only with stretching on
        s.findViewById(R.id.checkBox2).performClick();
        assertEquals(true, pref("STRETCH"));
        assertTrue(view.isEnabled());
        // Position 3 of the view spinner is "16:9", position 1 of the profile spinner is
        // "Matroska" and position 0 of the buffer spinner is "1". idle() lets the selection
        // listeners run before the preferences are read.
        view.setSelection(3);
        profile.setSelection(1);
        buffer.setSelection(0);
        idle();
        assertEquals("16:9", pref("VIEWTYPE"));
        assertEquals("Matroska", pref("ENCTYPE"));
        assertEquals("1", pref("STBUFF"));

        // Parallel arrays of box ids and the preference key each box writes.
        int[] boxes = {R.id.checkBox3, R.id.checkBox4, R.id.checkBox6, R.id.checkBox8, R.id.checkBox9,
                R.id.checkBox10, R.id.checkBox11, R.id.checkBox12, R.id.checkBox13};
        String[] keys = {"SHOWHIDDEN", "AUTOPLAY", "HWDEC", "ENABLEGEST", "SAVTVAUTH", "FORCEAD", "ARECMNG",
                "ATVAUD", "LOWMEM"};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = s.findViewById(boxes[i]);
            // Only AUTOPLAY and FORCEAD start ticked. The key is used as the assertion message so
            // that a failure names the box.
            assertEquals(keys[i], keys[i].equals("AUTOPLAY") || keys[i].equals("FORCEAD"), box.isChecked());
            // Each box is clicked twice so that both a true and a false write are seen.
            box.performClick();
            assertEquals(keys[i], box.isChecked(), pref(keys[i]));
            box.performClick();
            assertEquals(keys[i], box.isChecked(), pref(keys[i]));
        }
    }

    @Test
    public void passwordsAreMaskedAndCredentialsKeptOnlyWhenTheirBoxIsTicked() {
        set("SMBUSER", "dguser");
        set("SMBPASS", "dgpass");
        set("TVHUSER", "tv");
        set("TVHPASS", "tvpass");
        set("SAVTVAUTH", true);
        // Opens on tab 1 with SAVTVAUTH true and SAVAUTH never set.
        SettingsActivity s = open(1);
        // Reads the laid-out text so the password transformation shows: the six-character
        // passwords dgpass and tvpass each display as six asterisks, while the user name shows
        // plainly.
        assertEquals("dguser", ((TextView) s.findViewById(R.id.editText1)).getLayout().getText().toString());
        assertEquals("******", ((TextView) s.findViewById(R.id.editText2)).getLayout().getText().toString());
        assertEquals("******", ((TextView) s.findViewById(R.id.editText5)).getLayout().getText().toString());
        rightClick(s); // a mouse's secondary button saves and closes
        assertTrue(s.isFinishing());
        // Without SAVAUTH the save writes an empty SMB user and password, while SAVTVAUTH keeps
        // the TV ones.
        assertEquals("", pref("SMBUSER"));
        assertEquals("", pref("SMBPASS"));
        assertEquals("tv", pref("TVHUSER"));
        assertEquals("tvpass", pref("TVHPASS"));
    }

    /**
     * Returns the adapter's items as strings, in adapter order, which is the order the dialog
     * shows.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    @Test
    public void playlistFileIsPickedFromThePlaylistFolder() throws Exception {
        // The folder holds two playlists whose extensions differ in case, a .txt file, and a radio
        // subfolder containing news.m3u.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lists");
        File news = new File(dir, "radio/news.m3u");
        news.getParentFile().mkdirs();
        for (String name : new String[]{"tv.m3u8", "Music.M3U", "notes.txt", "radio/news.m3u"}) {
            new File(dir, name).createNewFile();
        }
        set("PLDIR", dir.getPath());
        SettingsActivity s = open(3);
        s.findViewById(R.id.selectFile).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // The picker lists ".." first, then the folder with a trailing slash, then the m3u and
        // m3u8 files whatever their case. notes.txt is left out.
        assertEquals(Arrays.asList("..", "radio/", "Music.M3U", "tv.m3u8"), rows(list));
        // Clicking the folder row replaces the list with that folder's contents. Clicking the file
        // row closes the dialog and writes the file's full path to editText7 and PLISTURL.
        shadowOf(list).performItemClick(1);
        assertEquals(Arrays.asList("..", "news.m3u"), rows(list));
        shadowOf(list).performItemClick(1);
        assertFalse(dialog.isShowing());
        assertEquals(news.getPath(), ((TextView) s.findViewById(R.id.editText7)).getText().toString());
        assertEquals(news.getPath(), pref("PLISTURL"));
    }

    /**
     * The background of the test screen's ss_layout, which must be a ColorDrawable.
     */
    static int colour(Activity a) {
        return ((ColorDrawable) a.findViewById(R.id.ss_layout).getBackground()).getColor();
    }

    static void keyUp(Activity a, int key) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test
    public void aboutAndPrivacyOpenTheirPagesAndTheScreenTestCyclesColours() throws Exception {
        SettingsActivity s = open(4);
        String[] pages = {"about", "privacy"};
        int[] links = {R.id.txtAbout, R.id.txtPrivacy};
        // Without the TV feature, both links start WebActivity with a file URL for a raw html
        // resource. The web screen loads that URL with its close button hidden.
        for (int i = 0; i < 2; i++) {
            s.findViewById(links[i]).performClick();
            Intent intent = shadowOf(s).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            String url = "file:///android_res/raw/" + pages[i] + ".html";
            assertEquals(url, intent.getStringExtra("URL"));
            WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
            assertEquals(View.GONE, web.findViewById(R.id.closeButton).getVisibility());
        }
        String privacy = new String(s.getResources().openRawResource(R.raw.privacy).readAllBytes(), "UTF-8");
        assertTrue(privacy.contains("<title>Privacy policy</title>") && privacy.contains("AdMob by Google")); // PrivacyActivity's policy

        s.findViewById(R.id.txtScrnTst).performClick();
        Activity test = Robolectric.buildActivity(ScreenTestActivity.class, shadowOf(s).getNextStartedActivity())
                .setup().get();
        // Keys are sent as key-up events and the tap as a down then an up, with the colour checked
        // after each step. From white, DPAD_RIGHT gives red and DPAD_LEFT then gives green.
        assertEquals(Color.WHITE, colour(test));
        keyUp(test, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(Color.RED, colour(test));
        keyUp(test, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(Color.GREEN, colour(test));
        touch(test, MotionEvent.ACTION_DOWN, 10, SystemClock.uptimeMillis(), 0);
        touch(test, MotionEvent.ACTION_UP, 10, SystemClock.uptimeMillis(), 0);
        assertEquals(Color.BLUE, colour(test));
        // DPAD_DOWN keeps blue but lowers its alpha from 255 to 200.
        keyUp(test, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(Color.argb(200, 0, 0, 255), colour(test));
        keyUp(test, KeyEvent.KEYCODE_DPAD_UP);
        keyUp(test, KeyEvent.KEYCODE_DPAD_UP); // 255 is the top
        assertEquals(Color.BLUE, colour(test));
        for (int i = 0; i < 3; i++) keyUp(test, KeyEvent.KEYCODE_DPAD_RIGHT); // black, yellow, then white
        assertEquals(Color.WHITE, colour(test));
    }

    @Test
    public void tvDeviceHidesThePhoneOptionsAndOpensItsOwnAboutAndPrivacy() {
        // Declares the leanback feature so the screen takes its TV path. The gesture and audio
        // boxes are hidden there, and their stored true values are overwritten with false.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        set("ENABLEGEST", true);
        set("ATVAUD", true);
        SettingsActivity s = open(4);
        assertEquals(View.GONE, s.findViewById(R.id.checkBox8).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.checkBox12).getVisibility());
        assertEquals(false, pref("ENABLEGEST"));
        assertEquals(false, pref("ATVAUD"));

        // On TV, the about and privacy links start AboutActivity and PrivacyActivity instead of
        // WebActivity, and a secondary mouse click finishes either page.
        s.findViewById(R.id.txtAbout).performClick();
        Intent about = shadowOf(s).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        s.findViewById(R.id.txtPrivacy).performClick();
        Intent privacy = shadowOf(s).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.txtDesc)).getText().toString().contains("Privacy Policy"));
        for (Activity a : new Activity[]{page, Robolectric.buildActivity(AboutActivity.class, about).setup().get()}) {
            rightClick(a);
            assertTrue(a.isFinishing());
        }
    }
}
