/*
 * Serves as the launcher screen that routes to each media source: an SMB share, device storage, a
 * TV server's live, recorded and auto-recording lists, and a playlist URL or file. Each source has
 * a button handler that reads saved settings and starts the matching activity with extras. When a
 * host or playlist setting is unusable, the handler opens SettingsActivity on a given tab, and
 * onActivityResult re-applies button visibility on return. On a TV device, loadAd may prepare an
 * interstitial that delays the first handler call and replays it through lastSelected when the ad
 * closes; otherwise a banner lives in adLayout and follows the activity lifecycle.
 */
package ixmeno.dgmedia;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.security.ProviderInstaller;

import ixmeno.constants.Globals;
import ixmeno.functions.Files;
import ixmeno.functions.Settings;
import ixmeno.functions.Toasts;
import ixmeno.functions.isBooleans;

public class MainActivity extends Activity {
    /**
     * Assigned in drawUI and reassigned on every redraw; the handlers and onActivityResult use
     * them for focus and visibility, so they depend on drawUI having run first, as onCreate
     * ensures.
     */
    ImageButton openServer, openLocal, openSettings, openTv, openTvRec, openARec, openPlist;
    /**
     * Extra key under which MediaSelectorSmb and MediaSelectorLocal receive their starting smb URL
     * or path.
     */
    String START_DIR = "DIR";
    /**
     * Request code for SettingsActivity; onActivityResult tells it apart from the folder picker's
     * code 49.
     */
    int SETTINGS_APPLIED = 58109;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * True once a banner AdView has been built and stored in mAdView; on the interstitial path it
     * stays false, so the lifecycle methods never touch a null mAdView.
     */
    private boolean AdLoaded = false;
    /**
     * Set when the interstitial closes, so the replayed handler and later taps skip the ad; loadAd
     * also checks it, so a redraw after the ad was shown builds a banner instead.
     */
    private boolean hasShown = false;
    /**
     * Number of the handler waiting on the interstitial: 1 GetFolder, 2 GetLocalFolder, 3
     * GetTvFolder, 4 GetTvRecFolder, 5 GetARecFolder, 6 GetPlFolder; 0 means none.
     */
    private int lastSelected = 0;
    Context context = this;
    Activity activity = this;
    /**
     * Asks Play services to update the security provider asynchronously; both callbacks are empty,
     * so startup continues whatever the outcome.
     */
    private void upgradeSecurityProvider() {
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which drawUI calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        upgradeSecurityProvider();
        // Remember the first launch time; ads start after the grace period
        if (Settings.GetSetting(MainActivity.this,"ITS","0").equals("0")){
            // Stored in seconds to match loadAd's comparison against currentTimeMillis()/1000, and
            // written only while the setting still holds its default "0". It is saved before
            // drawUI because drawUI calls loadAd, which parses it as a long.
            Settings.SaveSetting(MainActivity.this,"ITS",String.valueOf(System.currentTimeMillis()/1000));
        }
        drawUI();
        SetPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is resumed, paused or destroyed only when AdLoaded is true.
        if (AdLoaded) {
            mAdView.resume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (AdLoaded) {
            mAdView.pause();
        }
    }
    /**
     * Inflates the layout, starts ad setup, binds the buttons and hides those whose settings are
     * missing. loadAd must follow setContentView because the banner path looks up adLayout in the
     * new layout.
     */
    private void drawUI(){
        setContentView(R.layout.activity_main);
        loadAd();
        openServer = findViewById(R.id.serverButton);
        openLocal = findViewById(R.id.localButton);
        openTv = findViewById(R.id.TvButton);
        openTvRec = findViewById(R.id.TvRecButton);
        openARec = findViewById(R.id.arecButton);
        openSettings = findViewById(R.id.settingsButton);
        openPlist = findViewById(R.id.plistButton);
        openServer.setFocusable(true);
        // Initial focus goes to the server button so D-pad navigation has a starting point.
        openServer.requestFocus();
        if (!Settings.GetSetting(getBaseContext(),"ARECMNG",false)) {
            openARec.setVisibility(View.GONE);
        }
        if (Settings.GetSetting(getBaseContext(),"PLISTURL","").isEmpty()) {
            openPlist.setVisibility(View.GONE);
        }
        // Runs after the ARECMNG check so an empty TV host overrides it; when the host is set,
        // openARec keeps whatever the ARECMNG check left.
        if (Settings.GetSetting(getBaseContext(),"TVHHOST","").isEmpty()) {
            openTv.setVisibility(View.GONE);
            openTvRec.setVisibility(View.GONE);
            openARec.setVisibility(View.GONE);
        } else {
            openTv.setVisibility(View.VISIBLE);
            openTvRec.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onDestroy() {
        // Besides freeing the banner, this ends the task and the whole process, so static Globals
        // values do not carry over into the next launch.
        super.onDestroy();
        if (AdLoaded) {
            mAdView.destroy();
        }
        hasShown = false;
        // Both branches end the process; they differ only in using finishAndRemoveTask above API
        // 21 and finish otherwise.
        if(Build.VERSION.SDK_INT > 21)
        {
            this.finishAndRemoveTask();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

    }
    public void GetFolder(View v){
        // Every handler except GetSettings clears these two Globals flags before navigating.
        Globals.isVod = false;
        Globals.isPTv = false;
        openServer.setFocusable(true);
        openServer.requestFocus();
        // On TV, show the interstitial first; the selection is replayed when it closes
        if (isBooleans.isATV(MainActivity.this) && Globals.isProdad!=0 ){
            // Only a loaded ad that has not yet been shown interrupts; the return defers
            // navigation until onAdClosed replays this call, and in every other case the handler
            // runs at once.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded() && !hasShown) {
                lastSelected = 1;
                mInterstitialAd.show();
                return;
            }
        }

        String User = Settings.GetSetting(getBaseContext(),"SMBUSER","");
        String Pass = Settings.GetSetting(getBaseContext(),"SMBPASS","");
        String Host = Settings.GetSetting(getBaseContext(),"SMBHOST","");
        Intent i;
        // Loopback, any-address and empty hosts are rejected; the user is sent to settings tab 1,
        // and the result refreshes the buttons in onActivityResult.
        if (Host.equals("127.0.0.1") || Host.equals("0.0.0.0") || Host.equals("localhost") ||Host.isEmpty()){
            Toasts.ShowToast(MainActivity.this,"Invalid Host or IP",Toast.LENGTH_LONG );
            i = new Intent(MainActivity.this,SettingsActivity.class);
            i.putExtra("TABNUM",1);
            startActivityForResult(i,SETTINGS_APPLIED);
        } else {
            if (User.isEmpty() && Pass.isEmpty()) {
                i = new Intent(this,MediaSelectorSmb.class);
                i.putExtra(START_DIR, "smb://" + Host + "/");
                startActivity(i);

            } else if (Pass.isEmpty()) {
                i = new Intent(this, MediaSelectorSmb.class);
                i.putExtra(START_DIR, "smb://" + Uri.encode(User) + "@" + Host + "/");
                startActivity(i);
            } else {
                i = new Intent(this,MediaSelectorSmb.class);
                i.putExtra(START_DIR,"smb://" + Uri.encode(User) + ":" + Uri.encode(Pass) + "@" + Host + "/");
                startActivity(i);
            }


        }

    }
    /**
     * On a non-TV device at API 30 or above this launches the system folder picker with request
     * code 49, starting at the folder last saved under SAFPATH or at the primary storage root by
     * default; onActivityResult then maps the choice to a path. Otherwise MediaSelectorLocal
     * starts with an empty START_DIR.
     */
    public void GetLocalFolder(View v){
        Globals.isVod = false;
        Globals.isPTv = false;
        openLocal.setFocusable(true);
        openLocal.requestFocus();
        if (isBooleans.isATV(MainActivity.this) && Globals.isProdad != 0 ){
            if (mInterstitialAd != null && mInterstitialAd.isLoaded() && !hasShown) {
                lastSelected = 2;
                mInterstitialAd.show();
                return;
            }
        }

        if ( !isBooleans.isATV(MainActivity.this) && Build.VERSION.SDK_INT>=30 ){
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(Settings.GetSetting(getBaseContext(),"SAFPATH","content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3A")));
            startActivityForResult(intent, 49);

        } else {
            Intent i;
            i = new Intent(MainActivity.this,MediaSelectorLocal.class);
            i.putExtra(START_DIR,"");
            startActivity(i);
        }

    }
    /**
     * Opens MediaSelectorTv with the host and a Base64 of TVHUSER:TVHPASS under AUTH. Example:
     * user "u" and password "p" encode "u:p" to "dTpw" plus the trailing newline that
     * Base64.DEFAULT adds; empty credentials still send ":" as "Og==".
     */
    public void GetTvFolder(View v){
        Globals.isVod = false;
        Globals.isPTv = false;
        openTv.setFocusable(true);
        openTv.requestFocus();
        if (isBooleans.isATV(MainActivity.this) && Globals.isProdad!=0 ){
            if (mInterstitialAd != null && mInterstitialAd.isLoaded() && !hasShown) {
                lastSelected = 3;
                mInterstitialAd.show();
                return;
            }
        }
        String User = Settings.GetSetting(getBaseContext(),"TVHUSER","");
        String Pass = Settings.GetSetting(getBaseContext(),"TVHPASS","");
        String Host = Settings.GetSetting(getBaseContext(),"TVHHOST","");

        // Same host rule as GetFolder, but invalid hosts go to settings tab 2.
        if (Host.equals("127.0.0.1") || Host.equals("0.0.0.0") || Host.equals("localhost") ||Host.isEmpty()){
            Toasts.ShowToast(MainActivity.this,"Invalid Host or IP",Toast.LENGTH_LONG );
            Intent i = new Intent(MainActivity.this,SettingsActivity.class);
            i.putExtra("TABNUM",2);
            startActivityForResult(i,SETTINGS_APPLIED);
        } else {
            Intent i = new Intent(MainActivity.this,MediaSelectorTv.class);
                try {
                    // getBytes with a charset name declares a checked exception, hence the try; if
                    // anything throws, the activity is not started and only a log line is written.
                    String TVAuth = User + ":" + Pass;
                    byte[] data = TVAuth.getBytes("UTF-8");
                    String base64 = "";
                    base64 = Base64.encodeToString(data, Base64.DEFAULT);
                    i.putExtra("HOST", Host);
                    i.putExtra("AUTH", base64);
                    startActivity(i);
                } catch (Exception e) {
                    Log.e("Auth Exception", "Auth Exception");
                }
            }

    }
    /**
     * Same flow as GetTvFolder with identical HOST and AUTH extras, but it opens
     * MediaSelectorTvRec.
     */
    public void GetTvRecFolder(View v){
        Globals.isVod = false;
        Globals.isPTv = false;
        openTvRec.setFocusable(true);
        openTvRec.requestFocus();
        if (isBooleans.isATV(MainActivity.this) && Globals.isProdad != 0 ){
            if (mInterstitialAd != null && mInterstitialAd.isLoaded() && !hasShown) {
                lastSelected = 4;
                mInterstitialAd.show();
                return;
            }
        }
        String User = Settings.GetSetting(getBaseContext(),"TVHUSER","");
        String Pass = Settings.GetSetting(getBaseContext(),"TVHPASS","");
        String Host = Settings.GetSetting(getBaseContext(),"TVHHOST","");

        if (Host.equals("127.0.0.1") || Host.equals("0.0.0.0") || Host.equals("localhost") ||Host.isEmpty()){
            Toasts.ShowToast(MainActivity.this,"Invalid Host or IP",Toast.LENGTH_LONG );
            Intent i = new Intent(MainActivity.this,SettingsActivity.class);
            i.putExtra("TABNUM",2);
            startActivityForResult(i,SETTINGS_APPLIED);
        } else {
            Intent i = new Intent(MainActivity.this,MediaSelectorTvRec.class);

            try {
                String TVAuth = User + ":" + Pass;
                byte[] data = TVAuth.getBytes("UTF-8");
                String base64 = "";
                base64 = Base64.encodeToString(data, Base64.DEFAULT);
                i.putExtra("HOST", Host);
                i.putExtra("AUTH", base64);
                startActivity(i);
            } catch (Exception e) {
                Log.e("Auth Exception", "Auth Exception");
            }
        }

    }
    /**
     * Same flow again for AutoRecActivity; its button shows only when ARECMNG is true and TVHHOST
     * is set.
     */
    public void GetARecFolder(View v) {
        Globals.isVod = false;
        Globals.isPTv = false;
        openARec.setFocusable(true);
        openARec.requestFocus();
        if (isBooleans.isATV(MainActivity.this) &&Globals.isProdad != 0 ){
            if (mInterstitialAd != null && mInterstitialAd.isLoaded() && !hasShown) {
                lastSelected = 5;
                mInterstitialAd.show();
                return;
            }
        }
        String User = Settings.GetSetting(getBaseContext(), "TVHUSER","");
        String Pass = Settings.GetSetting(getBaseContext(), "TVHPASS","");
        String Host = Settings.GetSetting(getBaseContext(), "TVHHOST","");

        if (Host.equals("127.0.0.1") || Host.equals("0.0.0.0") || Host.equals("localhost") ||Host.isEmpty()){
            Toasts.ShowToast(MainActivity.this,"Invalid Host or IP",Toast.LENGTH_LONG );
            Intent i = new Intent(MainActivity.this,SettingsActivity.class);
            i.putExtra("TABNUM",2);
            startActivityForResult(i,SETTINGS_APPLIED);
        } else {
            Intent i = new Intent(MainActivity.this,AutoRecActivity.class);
            try {
                String TVAuth = User + ":" + Pass;
                byte[] data = TVAuth.getBytes("UTF-8");
                String base64 = "";
                base64 = Base64.encodeToString(data, Base64.DEFAULT);
                i.putExtra("HOST", Host);
                i.putExtra("AUTH", base64);
                startActivity(i);
            } catch (Exception e) {
                Log.e("Auth Exception", "Auth Exception");
            }
        }


    }
    /**
     * Reads PLISTURL. A value starting with http in any letter case is passed to
     * MediaSelectorPlist as a URL under PLURL. Otherwise, a path ending in .m3u or .m3u8 is read,
     * and its text, not the path, is sent under the same PLURL key. Any other value does nothing.
     */
    public void GetPlFolder(View v) {
        Globals.isVod = false;
        Globals.isPTv = false;
        openPlist.setFocusable(true);
        openPlist.requestFocus();
        if (isBooleans.isATV(MainActivity.this) && Globals.isProdad != 0 ){
            if (mInterstitialAd != null && mInterstitialAd.isLoaded() && !hasShown) {
                lastSelected = 6;
                mInterstitialAd.show();
                return;
            }
        }
        String URL = Settings.GetSetting(getBaseContext(), "PLISTURL","");

        if (URL.isEmpty()){
            Toasts.ShowToast(MainActivity.this,"Invalid play list URL",Toast.LENGTH_LONG );
            Intent i = new Intent(MainActivity.this,SettingsActivity.class);
            i.putExtra("TABNUM",3);
            startActivityForResult(i,SETTINGS_APPLIED);
        } else {
            if (URL.toLowerCase().startsWith("http")) {
                Intent i = new Intent(MainActivity.this,MediaSelectorPlist.class);
                i.putExtra("PLURL", URL);
                startActivity(i);
            } else  {
                // Local playlist files are passed on as their contents
                if (URL.toLowerCase().endsWith(".m3u8") || URL.toLowerCase().endsWith(".m3u")){
                    String m3u8Contents = Files.readFile(URL);
                    // The file must hold at least one #EXTINF entry, and a missing #EXTM3U header
                    // is prepended. Example: "#EXTINF:-1,News\nstream.ts" is sent as
                    // "#EXTM3U\n#EXTINF:-1,News\nstream.ts".
                    if (m3u8Contents.contains("#EXTINF")) {
                        if (!m3u8Contents.contains("#EXTM3U")) {
                            m3u8Contents = "#EXTM3U" + Character.toString('\n') + m3u8Contents;
                        }
                        Intent i = new Intent(MainActivity.this,MediaSelectorPlist.class);
                        i.putExtra("PLURL", m3u8Contents);
                        startActivity(i);
                    } else {
                        Toasts.ShowToast(MainActivity.this,"Invalid playlist file",3000);
                    }

                }

            }

        }

    }
    /**
     * Opens settings without a TABNUM extra; it uses the same request code, so the buttons are
     * refreshed on return.
     */
    public void GetSettings(View v){
        openSettings.setFocusable(true);
        openSettings.requestFocus();
        Intent i = new Intent(MainActivity.this,SettingsActivity.class);
        startActivityForResult(i,SETTINGS_APPLIED);


    }
    /**
     * Asks for the listed runtime permissions with request code 200 on API levels above 23; this
     * class does not check the grant results.
     */
    private  void SetPermissions(){
        if(Build.VERSION.SDK_INT>23) {
            requestPermissions(new String[]{Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.FOREGROUND_SERVICE,
                            Manifest.permission.BLUETOOTH

                    }, 200);
        }
    }
    /**
     * A press with the secondary mouse button closes the activity; returning false leaves the
     * event unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN ) {
            if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                finish();
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
    /**
     * After settings, re-applies drawUI's visibility rules and also makes openARec and openPlist
     * visible again once their settings are set, since a button hidden earlier would otherwise
     * stay hidden. The TVHHOST check still runs after ARECMNG, so an empty host wins.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTINGS_APPLIED){
            openSettings.setFocusable(true);
            openSettings.requestFocus();
            if (!Settings.GetSetting(getBaseContext(),"ARECMNG",false)) {
                openARec.setVisibility(View.GONE);
            } else {
                openARec.setVisibility(View.VISIBLE);
            }
            if (Settings.GetSetting(getBaseContext(),"TVHHOST","").isEmpty()) {
                openTv.setVisibility(View.GONE);
                openTvRec.setVisibility(View.GONE);
                openARec.setVisibility(View.GONE);
            } else {
                openTv.setVisibility(View.VISIBLE);
                openTvRec.setVisibility(View.VISIBLE);
            }
            if (Settings.GetSetting(getBaseContext(),"PLISTURL","").isEmpty()) {
                openPlist.setVisibility(View.GONE);
            } else {
                openPlist.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 49){
            // Local Media
            Intent i;
            // A cancelled picker, or an API level below 30, starts nothing.
            if(resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= 30){
                    try{
                        // Only the read and write bits of the returned flags can be made
                        // persistent, so the other bits are masked off.
                        int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);
                        DocumentFile pickedDir = DocumentFile.fromTreeUri(this, data.getData());
                        Uri docUriTree = pickedDir.getUri();
                        // Querying the tree's document Uri yields the picked folder's row, whose
                        // document id names a volume and a relative path.
                        Cursor cursor = getContentResolver().query(docUriTree, null, null, null, null);


                        int column = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
                        cursor.moveToFirst();
                        // Map the picked document id to a file system path
                        String startPath =  "";
                        // Example: "primary:Movies" becomes /storage/emulated/0/Movies, and
                        // "1234-ABCD:Music" becomes /storage/1234-ABCD/Music, since every colon is
                        // replaced.
                        if(cursor.getString(column).startsWith("primary:")){
                            startPath =  cursor.getString(column).replace("primary:","/storage/emulated/0/");
                        } else {
                            startPath = "/storage/"+ cursor.getString(column).replace(":","/");
                        }
                        // The picked folder's document Uri is stored under SAFPATH, and
                        // GetLocalFolder later passes it as the picker's initial location.
                        Settings.SaveSetting(getBaseContext(),"SAFPATH",docUriTree.toString());
                        cursor.close();
                        i = new Intent(MainActivity.this,MediaSelectorLocal.class);
                        i.putExtra(START_DIR,startPath);
                        startActivity(i);
                    } catch(Exception e) {
                        i = new Intent(MainActivity.this,MediaSelectorLocal.class);
                        i.putExtra(START_DIR,"");
                        startActivity(i);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration c){
        super.onConfigurationChanged(c);
        int orientation = c.orientation;
        if(orientation ==Configuration.ORIENTATION_LANDSCAPE) {
            drawUI();
        }
        else if(orientation ==Configuration.ORIENTATION_PORTRAIT) {
            drawUI();
        }
    }
    /**
     * Sets up ads only when isProdad is non-zero and the grace period has passed. Example: an ITS
     * of 1000 and a graceVal of 86400 give 87400, so ads start once the clock in seconds exceeds
     * 87400. A TV device whose interstitial has not been shown gets an interstitial; every other
     * case gets a banner. An isProdad of 1 takes its ids from resources, and any other non-zero
     * value uses the ids written in the code.
     */
    void loadAd(){
        long graceVal = Globals.graceVal;
        long its = Long.parseLong( Settings.GetSetting(MainActivity.this,"ITS", "0"));
        its+=graceVal;
        if (Globals.isProdad!=0 && System.currentTimeMillis()/1000>its){

            if (isBooleans.isATV(MainActivity.this) && !hasShown) {
                if (Globals.isProdad==1){
                    MobileAds.initialize(this,getResources().getString(R.string.appid));
                    mInterstitialAd = new InterstitialAd(MainActivity.this);
                    mInterstitialAd.setAdUnitId(getResources().getString(R.string.iauid));
                } else {
                    MobileAds.initialize(this,"ca-app-pub-3940256099942544~3347511713");
                    mInterstitialAd = new InterstitialAd(MainActivity.this);
                    mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/8691691433");
                }
                // Ad audio plays at a fifth of the app volume.
                MobileAds.setAppVolume(0.2f);

                mInterstitialAd.setAdListener(new AdListener() {
                    // hasShown is set before the replay so the replayed handler skips its ad
                    // branch and navigates; lastSelected is cleared afterwards.
                    public void onAdClosed() {
                        hasShown = true;
                        if (lastSelected == 1){
                            GetFolder(null);
                        } else if (lastSelected ==2){
                            GetLocalFolder(null);
                        } else if(lastSelected==3){
                            GetTvFolder(null);
                        } else if (lastSelected == 4){
                            GetTvRecFolder(null);
                        } else if (lastSelected == 5) {
                            GetARecFolder(null);
                        } else if (lastSelected == 6 ){
                            GetPlFolder(null);
                        }
                        lastSelected = 0;
                    }
                    public void onAdLoaded(){
                    }
                    public void onAdFailedToLoad(int errorCode) {

                    }

                    public void onAdOpened() {

                    }
                    public void onAdClicked() {

                    }

                    public void onAdLeftApplication() {

                    }
                });
                // The interstitial loads in the background, and until isLoaded returns true, the
                // handlers navigate without showing it.
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            } else {
                // adLayout belongs to the layout drawUI just set, so each redraw adds its new
                // banner to a fresh container.
                final RelativeLayout adLayout = this.findViewById(R.id.adLayout);
                AdView adView = new AdView(this);
                // A redraw replaces the layout, so the banner built for the old one is destroyed.
                if (AdLoaded) {
                    mAdView.destroy();
                }
                mAdView = adView;
                // Set as soon as the view exists, before its ad request completes, so the pause,
                // resume and destroy calls reach the banner while it is still loading.
                AdLoaded = true;
                adView.setAdSize(AdSize.BANNER);
                if (Globals.isProdad==1){
                    MobileAds.initialize(this,getResources().getString(R.string.appid));
                    adView.setAdUnitId(getResources().getString(R.string.bauid));
                } else {
                    MobileAds.initialize(this,"ca-app-pub-3940256099942544~6300978111");
                    adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
                }
                adLayout.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

        }
    }

}
