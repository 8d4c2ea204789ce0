package ixmeno.dgmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import ixmeno.views.sWebView;

/** The web viewer, started with an address or an HTML text as the browsers start it. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * The views the bar shows and hides together.
     */
    private static final int[] BAR = {R.id.backButton, R.id.forwardButton, R.id.closeButton, R.id.txturl, R.id.loadbar};

    static WebActivity open(String url) {
        return Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("URL", url)).setup().get();
    }

    static void assertBar(WebActivity web, int visibility) {
        for (int id : BAR) assertEquals(visibility, web.findViewById(id).getVisibility());
    }

    /**
     * Sends a full press, down then up, as a device does.
     */
    static void back(WebActivity web) {
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void addressLoadsWithTheBarAndItsButtonsWork() throws Exception {
        WebActivity web = open("https://example.com/a");
        sWebView view = web.findViewById(R.id.webView1);
        ShadowWebView engine = shadowOf(view);
        assertEquals("https://example.com/a", engine.getLastLoadedUrl());
        assertBar(web, View.VISIBLE);

        // scrolling down hides the bar, scrolling up brings it back
        view.scrollTo(0, 300);
        assertBar(web, View.GONE);
        Thread.sleep(300); // the bar ignores scrolls for 100 ms after a change
        view.scrollTo(0, 100);
        assertBar(web, View.VISIBLE);

        // a followed link is loaded once, by the screen, not again by the engine
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/b"));
        assertEquals("https://example.com/b", engine.getLastLoadedUrl());
        assertEquals("https://example.com/b", ((TextView) web.findViewById(R.id.txturl)).getText().toString());
        engine.getWebViewClient().onPageFinished(view, "https://example.com/b");
        // Once the page finishes, its title replaces the address.
        assertEquals(view.getTitle(), ((TextView) web.findViewById(R.id.txturl)).getText().toString());

        // the engine's history after following the link: a, then b
        engine.pushEntryToHistory("https://example.com/a");
        engine.pushEntryToHistory("https://example.com/b");
        web.findViewById(R.id.backButton).performClick();
        web.findViewById(R.id.forwardButton).performClick();
        back(web); // Back goes back while there is history
        // Two goBack calls: the button and the Back key.
        assertEquals(2, engine.getGoBackInvocations());
        assertEquals(1, engine.getGoForwardInvocations());
        assertFalse(web.isFinishing());
        back(web); // then closes
        assertTrue(web.isFinishing());

        web = open("https://example.com/a");
        web.findViewById(R.id.closeButton).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void htmlTextLoadsWholeWithTheBarHidden() {
        // the page a browser's long-press lookup makes: colours written as #rrggbb
        WebActivity web = open(null);
        // With a null address, or no extra at all, the screen closes at once.
        assertTrue(web.isFinishing());
        assertTrue(Robolectric.buildActivity(WebActivity.class).setup().get().isFinishing());

        String page = web.getString(R.string.js_html) + "<hr size=1><font face=Arial size=3 color=#ffffff><b>&nbsp;"
                + "A Film</b></font><table bgcolor=\"#111111\"><tr><td>https://www.imdb.com/title/tt1/</td></tr></table></html>";
        web = open(page);
        sWebView view = web.findViewById(R.id.webView1);
        ShadowWebView.LoadData data = shadowOf(view).getLastLoadData();
        // in a plain data URL the first '#' would end the page; sent as base64 it arrives whole
        assertEquals("base64", data.encoding);
        assertEquals(page, new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8));
        // the page finishes with no title: it goes by its data URL and the bar stays hidden
        shadowOf(view).getWebViewClient().onPageFinished(view, "data:text/html;charset=utf-8;base64," + data.data);
        assertBar(web, View.GONE);
        // Scrolling never brings back the bar of an HTML page.
        web.findViewById(R.id.webView1).scrollTo(0, 300);
        web.findViewById(R.id.webView1).scrollTo(0, 0);
        assertBar(web, View.GONE);
        // With no history, Back closes.
        back(web);
        assertTrue(web.isFinishing());
    }
}
