/*
 * Opens the string passed in the "URL" extra in a WebView. A string starting with http loads with
 * a top bar holding close, back and forward buttons, a title and a progress bar; inline HTML and
 * other strings load with that bar hidden. After each finished page, the WebViewClient decides
 * from the title and URL whether the bar shows. Scrolling down hides the bar and scrolling up
 * shows it, with a 100 ms timer so each scroll burst toggles it once. A banner ad appears once the
 * grace period after the first start, stored in "ITS", has passed.
 */
package ixmeno.dgmedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

import ixmeno.constants.Globals;
import ixmeno.functions.Settings;
import ixmeno.functions.isBooleans;
import ixmeno.views.sWebView;

public class WebActivity extends Activity {

    private ImageButton closeButton;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ProgressBar loadBar;
    private TextView txtUrl;
    /**
     * loadingFinished and redirect together separate a real page finish from the finish of a page
     * that was left for another URL before it finished loading; see onPageFinished.
     */
    private boolean loadingFinished = false;
    private boolean redirect = false;
    /**
     * Records whether the scroll handler last showed the bar, so repeated scrolls in the same
     * direction skip the visibility calls.
     */
    private boolean navVisible = true;
    /**
     * When false, the scroll handler leaves the bar alone, so pages that hid it keep it hidden
     * while scrolling.
     */
    private boolean allowBar = true;
    private sWebView webView;
    private AdView mAdView;
    /**
     * Set as soon as the AdView is created, before any ad arrives. onResume, onPause and onDestroy
     * read it so they never touch a null mAdView.
     */
    private boolean AdLoaded = false;
    Timer timer;
    TimerTask timerTask;
    /**
     * True from the first scroll event of a burst until the timer runs 100 ms later; scroll events
     * in between are ignored.
     */
    private boolean isScrolling = false;

    @Override
    protected void onResume() {
        super.onResume();
        // AdLoaded is set once onCreate has built the banner; it is paused in onPause and
        // destroyed in onDestroy.
        if (AdLoaded) {
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AdLoaded)
            mAdView.pause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The setting holds the first start time in seconds since the epoch. "0" means none is
        // saved yet, so the first launch records the time and later launches keep it.
        if (Settings.GetSetting(this, "ITS", "0").equals("0"))
            Settings.SaveSetting(this, "ITS", String.valueOf(System.currentTimeMillis() / 1000L));

        setContentView(R.layout.web_view);

        // Without extras, or without a "URL" string, the activity closes at once and every view
        // field stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String strURL = bundle.getString("URL");
            if (strURL != null) {
                txtUrl = findViewById(R.id.txturl);
                txtUrl.setText("");
                backButton = findViewById(R.id.backButton);
                forwardButton = findViewById(R.id.forwardButton);
                closeButton = findViewById(R.id.closeButton);
                // show a banner ad once the grace period after first start is over
                long its = Long.parseLong(Settings.GetSetting(this, "ITS", "0"));
                // Both sides of the test below are whole seconds, so graceVal is added as seconds.
                // For example, with a first start at 1000 and graceVal 600, ads begin once the
                // clock passes 1600.
                its = its + Globals.graceVal;
                // An isProdad of 0 turns ads off, and isATV returning true also skips them. A
                // value of 1 takes the app and unit IDs from string resources; any other nonzero
                // value uses the fixed IDs written below.
                if (!isBooleans.isATV(this) && Globals.isProdad != 0 && System.currentTimeMillis() / 1000L > its) {
                    RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);
                    mAdView = new AdView(this);
                    AdLoaded = true;
                    mAdView.setAdSize(AdSize.BANNER);
                    if (Globals.isProdad == 1) {
                        MobileAds.initialize(this, this.getResources().getString(R.string.appid));
                        mAdView.setAdUnitId(this.getResources().getString(R.string.bauid));
                    } else {
                        MobileAds.initialize(this, "ca-app-pub-3940256099942544~6300978111");
                        mAdView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
                    }
                    adLayout.addView(mAdView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
                // The back and forward buttons only move when history allows, so presses at either
                // end do nothing.
                backButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                });
                forwardButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        if (webView.canGoForward()) {
                            webView.goForward();
                        }
                    }
                });
                closeButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        finish();
                    }
                });
                loadBar = findViewById(R.id.loadbar);
                webView = findViewById(R.id.webView1);
                WebSettings settings = webView.getSettings();
                // JavaScript and DOM storage are on for every page loaded here, and the fixed user
                // agent string below replaces the device's own for all of them.
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setMinimumFontSize(12);
                settings.setUserAgentString("Mozilla/5.0 (Windows Phone 10.0; Android 6.0.1; Microsoft; Lumia 950) " +
                                "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.116 Mobile Safari/537.36 Edge/15.14977");
                // Lowercasing first lets HTTP and https prefixes pass as well; only these loads
                // keep the bar visible from the start.
                if (strURL.toLowerCase().startsWith("http")) {
                    allowBar = true;
                    webView.loadUrl(strURL);
                } else {
                    // Because the string is lowercased, <HTML> matches too, but an opening tag
                    // with attributes such as <html lang="en"> does not and goes to the last
                    // branch.
                    if (strURL.toLowerCase().contains("<html>")) {
                        allowBar = false;
                        closeButton.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);
                        forwardButton.setVisibility(View.GONE);
                        txtUrl.setVisibility(View.GONE);
                        loadBar.setVisibility(View.GONE);
                        // loadData needs the charset in the MIME type so non-ASCII text in the
                        // HTML decodes correctly. The page goes in base64: in a plain data URL the
                        // first '#' (as in color=#ffffff) would start the fragment and cut it.
                        webView.loadData(Base64.encodeToString(strURL.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
                    } else {
                        // Any other string is handed to loadUrl with the bar hidden.
                        allowBar = false;
                        closeButton.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);
                        forwardButton.setVisibility(View.GONE);
                        txtUrl.setVisibility(View.GONE);
                        loadBar.setVisibility(View.GONE);
                        webView.loadUrl(strURL);
                    }
                }
                // Progress arrives as 0 to 100 and fills loadBar directly; onPageFinished empties
                // it again.
                webView.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        loadBar.setProgress(progress);
                    }
                });
                webView.setWebViewClient(new WebViewClient() {
                    // Handles a link followed inside the page. If it comes before the current page
                    // finished, redirect is set so that page's finish is ignored. The bar is
                    // forced visible and shows the raw URL until the new page's title replaces it.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (!loadingFinished) {
                            redirect = true;
                        }
                        loadingFinished = false;
                        allowBar = true;
                        closeButton.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        forwardButton.setVisibility(View.VISIBLE);
                        txtUrl.setVisibility(View.VISIBLE);
                        loadBar.setVisibility(View.VISIBLE);
                        txtUrl.setText(url);
                        // Loads the URL itself and returns true, so the WebView does not load it
                        // a second time.
                        view.loadUrl(url);
                        return true;
                    }

                    // Media-next goes forward when history allows and otherwise leaves the key to
                    // the WebView. Media-previous goes back or, at the start of history, closes
                    // the screen.
                    @Override
                    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                            if (webView.canGoForward()) {
                                webView.goForward();
                                return true;
                            } else {
                                return super.shouldOverrideKeyEvent(view, event);
                            }
                        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            } else {
                                finish();
                                return true;
                            }
                        } else {
                            return super.shouldOverrideKeyEvent(view, event);
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Each new load clears the finished flag, so a finish only counts after
                        // its own start.
                        loadingFinished = false;
                    }

                    // Trace for page A with a link that redirects to B: A starts, and the override
                    // sets redirect and loads B. A's finish only clears redirect. B's finish then
                    // sees redirect false, sets loadingFinished and updates the bar.
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(webView, url);
                        if (!redirect) {
                            loadingFinished = true;
                        }
                        if (loadingFinished && !redirect) {
                            // The buttons follow the history after this load, so on the first page
                            // the back button is disabled.
                            backButton.setEnabled(view.canGoBack());
                            forwardButton.setEnabled(view.canGoForward());
                            loadBar.setProgress(0);
                            // Internal pages, data URLs and imdb.com pages hide the nav bar.
                            // A page with no title available goes by its URL instead.
                            String title = view.getTitle() != null ? view.getTitle() : url;
                            // Titles are compared exactly, case included; a page titled "Privacy
                            // Policy" keeps the bar.
                            if (title.equals("Privacy policy") || title.equals("About DG Media")
                                    || title.startsWith("data:text") || url.contains("imdb.com")) {
                                allowBar = false;
                                txtUrl.setText("");
                                closeButton.setVisibility(View.GONE);
                                backButton.setVisibility(View.GONE);
                                forwardButton.setVisibility(View.GONE);
                                txtUrl.setVisibility(View.GONE);
                                loadBar.setVisibility(View.GONE);
                            } else {
                                allowBar = true;
                                txtUrl.setText(title);
                                closeButton.setVisibility(View.VISIBLE);
                                backButton.setVisibility(View.VISIBLE);
                                forwardButton.setVisibility(View.VISIBLE);
                                txtUrl.setVisibility(View.VISIBLE);
                                loadBar.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Skips the bar update for this finish and clears redirect so the next
                            // finish is handled.
                            redirect = false;
                        }
                    }
                });
                webView.setOnScrollChangedCallback(new sWebView.OnScrollChangedCallback() {
                    public void onScroll(int x, int y, int ox, int oy) {
                        // Only the first event of a scroll burst counts. It starts the 100 ms
                        // timer, and its direction alone decides: y greater than the old offset oy
                        // hides the bar, and y smaller shows it.
                        if (!isScrolling && allowBar) {
                            isScrolling = true;
                            startTimer();
                            if (y > oy) {
                                if (navVisible) {
                                    closeButton.setVisibility(View.GONE);
                                    backButton.setVisibility(View.GONE);
                                    forwardButton.setVisibility(View.GONE);
                                    txtUrl.setVisibility(View.GONE);
                                    loadBar.setVisibility(View.GONE);
                                    navVisible = false;
                                }
                            } else if (y < oy) {
                                if (!navVisible) {
                                    closeButton.setVisibility(View.VISIBLE);
                                    backButton.setVisibility(View.VISIBLE);
                                    forwardButton.setVisibility(View.VISIBLE);
                                    txtUrl.setVisibility(View.VISIBLE);
                                    loadBar.setVisibility(View.VISIBLE);
                                    navVisible = true;
                                }
                            }
                        }
                    }
                });
                webView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the key-down of Back is handled here, going back or closing at the
                        // start of history; other keys return false and go on to the WebView.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                    return true;
                                } else {
                                    finish();
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {
                        // A right click on the page goes back or closes, and returning true keeps
                        // the WebView from treating it as a normal press.
                        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                finish();
                            }
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AdLoaded)
            mAdView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back never closes the screen while history remains. When
        // onCreate closed early, webView is null and the press does nothing.
        if (webView != null) {
            if (webView.canGoBack()) webView.goBack();
            else finish();
        }
    }

    public void startTimer() {
        timer = new Timer();
        initializeTimerTask();
        // The task cancels its own timer on its first run, so this repeating schedule fires once,
        // 100 ms after the scroll that started it.
        timer.schedule(timerTask, 100, 100);
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                stoptimertask();
                // Runs on the Timer thread; clearing the flag lets the next scroll event start a
                // new burst.
                isScrolling = false;
            }
        };
    }

    /**
     * A second call finds timer null and does nothing.
     */
    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
