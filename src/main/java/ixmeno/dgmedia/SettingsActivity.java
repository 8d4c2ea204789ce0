/*
 * Builds a five-page settings screen (general, SMB/CIFS, TvHeadend, IpTV, About) whose values live
 * in the Settings key-value store. onCreate records an install timestamp and picks the starting
 * page from the TABNUM extra, then drawUI inflates the layout and wires up the tabs, swipe paging,
 * an optional banner ad, the spinners, the checkboxes and the text fields, each loaded from
 * storage. Spinners and checkboxes write their key as soon as they change. The host, credential
 * and playlist fields are edited through pop-up dialogs and mostly persisted by SaveSettings,
 * which runs on the save button, before a redraw, in onDestroy and on a secondary mouse click.
 * CurrentTab is the shared page index that loadTab, the tab listener and the swipe handler keep in
 * step.
 */
package ixmeno.dgmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.Arrays;

import ixmeno.classes.FileSelector;
import ixmeno.classes.OnSwipeTouchListener;
import ixmeno.classes.PasswordMask;
import ixmeno.constants.Globals;
import ixmeno.functions.Settings;
import ixmeno.functions.Uncategorised;
import ixmeno.functions.isBooleans;

/**
 * Activity that owns every settings widget as a field, so the listeners and click handlers below
 * can reach them. The fields are rebound each time drawUI inflates the layout again.
 */
public class SettingsActivity extends Activity {
    /**
     * Holds the activity itself so that anonymous listeners, where `this` means the listener, can
     * still inflate views and build dialogs against the activity.
     */
    final Context context = this;
    /**
     * Text fields for SMB and TvHeadend credentials and hosts, the IpTV playlist URL and the
     * static version, privacy and about labels. Each editable one is filled from storage in drawUI
     * and opens a dialog when tapped.
     */
    TextView txtUser, txtPass, txtHost, txtTvUser, txtTvPass, txtTvHost, txtVersion, txtPlUrl, txtPrivacy, txtAbout;
    /**
     * Each checkbox maps to one boolean key, read in drawUI and written by the matching
     * checkBoxN_Click handler. There are no checkBox1 or checkBox5.
     */
    CheckBox checkBox2, checkBox3, checkBox4, checkBox6, checkBox7, checkBox8, checkBox9, checkBox10, checkBox11 ,checkBox12, checkBox13;
    Spinner combo1, combo2, combo3;
    ImageButton saveSettings;
    /**
     * The five page containers. The code keeps exactly one VISIBLE and sets the others INVISIBLE,
     * which hides them but keeps their layout space.
     */
    ConstraintLayout MainSettings, SmbSettings, TvhSettings, IpTVSettings, AbtSettings;
    TabLayout tabLayout;
    /**
     * Index 0 to 4 of the shown page, in the order the tabs are added: Settings, SMB/CIFS,
     * TvHeadend, IpTV, About. Swipes, the tab listener and loadTab all read or write it.
     */
    int CurrentTab = 0;

    private com.google.android.gms.ads.AdView mAdView;
    /**
     * Set only when drawUI has created a banner and stored it in mAdView. It guards resume, pause
     * and destroy so they never touch mAdView while it is still unset, for example on a TV device
     * where no ad is built.
     */
    private boolean AdLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which happens later in drawUI. Android rejects window
        // feature requests made after the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Store install time stamp if it does not exist
        if (Settings.GetSetting(this, "ITS", "0").equals("0")) {
            // Stores seconds, not milliseconds. For example, 12,345,678 ms becomes 12,345 s.
            // Because "0" marks the unset state, the first launch writes it and later launches
            // keep the original value.
            Long tsLong = System.currentTimeMillis() / 1000;
            Settings.SaveSetting(this, "ITS", tsLong.toString());
        }

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when TABNUM is absent, so a missing extra opens the first page.
            CurrentTab = extras.getInt("TABNUM");
            // Clamps bad input so loadTab asks for a real tab. For example, 7 or -1 both become 0,
            // while 3 opens the IpTV page directly.
            if ((CurrentTab < 0) || (CurrentTab > 4)) CurrentTab = 0;
        }
        drawUI();
    }

    @Override
    protected void onResume() {
        // The banner is resumed only when AdLoaded is set, that is once drawUI has built it.
        super.onResume();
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
     * Builds the whole screen and binds every field to the new views. It runs from onCreate and
     * again on orientation change. Each run replaces the content view, so text typed into the old
     * views survives only if SaveSettings ran first.
     */
    private void drawUI() {
        // If applying DGTheme and inflating the layout throws, the catch applies DGCompat and
        // inflates again. The second attempt is not guarded, so a failure there is not caught.
        try {
            setTheme(R.style.DGTheme);
            setContentView(R.layout.activity_settings);
        }
        catch (Exception e) {
            setTheme(R.style.DGCompat);
            setContentView(R.layout.activity_settings);
            Log.e("drawUI", "DGCompat Loaded");

        }

        // These lookups must follow setContentView, because they search the layout just inflated.
        // Lookups into an earlier layout would return stale views.
        MainSettings = findViewById(R.id.mainsets);
        SmbSettings = findViewById(R.id.smbsets);
        TvhSettings = findViewById(R.id.tvhsets);
        IpTVSettings = findViewById(R.id.iptvsets);
        AbtSettings = findViewById(R.id.abtsets);

        txtVersion = findViewById(R.id.txtversion);
        txtVersion.setText("Version: 2.9");
        tabLayout = findViewById(R.id.tabs);

        // The order of these five calls defines the index-to-page mapping used by CurrentTab,
        // loadTab and the tab listener. A fresh TabLayout comes with each inflation, so a redraw
        // does not stack duplicate tabs.
        tabLayout.addTab(tabLayout.newTab().setText("Settings"));
        tabLayout.addTab(tabLayout.newTab().setText("SMB/CIFS"));
        tabLayout.addTab(tabLayout.newTab().setText("TvHeadend"));
        tabLayout.addTab(tabLayout.newTab().setText("IpTV"));
        tabLayout.addTab(tabLayout.newTab().setText("About"));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#7ba6b4"));
        // The first colour is for unselected tab text, the second for the selected tab.
        tabLayout.setTabTextColors(Color.parseColor("#727272"),Color.parseColor("#ffffff"));
        // Gives the tab strip initial focus, so key navigation starts from the tabs rather than
        // from the first field.
        tabLayout.setFocusable(true);
        tabLayout.setFocusableInTouchMode(true);
        tabLayout.requestFocus();
        // Runs before the selection listener is attached, so on this first call loadTab's own
        // visibility branches are what show the starting page.
        loadTab();

        // Keeps CurrentTab and page visibility in step with taps on the tab strip. It also fires
        // when loadTab calls select() on a different tab after a swipe, so both paths set the same
        // visibility.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each branch stores the index and shows only its own container. For example,
                // tapping TvHeadend sets CurrentTab to 2 and shows TvhSettings alone.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    CurrentTab = 0;
                    IpTVSettings.setVisibility(View.INVISIBLE);
                    AbtSettings.setVisibility(View.INVISIBLE);
                    TvhSettings.setVisibility(View.INVISIBLE);
                    SmbSettings.setVisibility(View.INVISIBLE);
                    MainSettings.setVisibility(View.VISIBLE);
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    CurrentTab = 1;
                    IpTVSettings.setVisibility(View.INVISIBLE);
                    AbtSettings.setVisibility(View.INVISIBLE);
                    MainSettings.setVisibility(View.INVISIBLE);
                    TvhSettings.setVisibility(View.INVISIBLE);
                    SmbSettings.setVisibility(View.VISIBLE);
                } else if (tabLayout.getSelectedTabPosition() == 2) {
                    CurrentTab = 2;
                    IpTVSettings.setVisibility(View.INVISIBLE);
                    AbtSettings.setVisibility(View.INVISIBLE);
                    MainSettings.setVisibility(View.INVISIBLE);
                    SmbSettings.setVisibility(View.INVISIBLE);
                    TvhSettings.setVisibility(View.VISIBLE);
                } else if (tabLayout.getSelectedTabPosition() == 3) {
                    CurrentTab = 3;
                    MainSettings.setVisibility(View.INVISIBLE);
                    SmbSettings.setVisibility(View.INVISIBLE);
                    TvhSettings.setVisibility(View.INVISIBLE);
                    AbtSettings.setVisibility(View.INVISIBLE);
                    IpTVSettings.setVisibility(View.VISIBLE);
                } else if (tabLayout.getSelectedTabPosition() == 4) {
                    CurrentTab = 4;
                    IpTVSettings.setVisibility(View.INVISIBLE);
                    MainSettings.setVisibility(View.INVISIBLE);
                    SmbSettings.setVisibility(View.INVISIBLE);
                    TvhSettings.setVisibility(View.INVISIBLE);
                    AbtSettings.setVisibility(View.VISIBLE);
                }
            }

            // Reselecting or leaving a tab needs no work, because onTabSelected alone decides what
            // is shown.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        txtPrivacy = findViewById(R.id.txtPrivacy);
        txtAbout = findViewById(R.id.txtAbout);

        // Moves one page per swipe and stops at the ends. Swiping right on page 0 does nothing,
        // and swiping left from page 2 goes to page 3. Each step goes through loadTab, so the tab
        // strip follows.
        View.OnTouchListener swipeListener = new OnSwipeTouchListener(context) {
            public void onSwipeRight() {
                if (CurrentTab <= 0) return;
                CurrentTab--;
                loadTab();
            }

            public void onSwipeLeft() {
                if (CurrentTab >= 4) return;
                CurrentTab++;
                loadTab();
            }
        };

        // Attached to the window's root view, so it receives touches that child views do not
        // handle themselves.
        getWindow().getDecorView().getRootView().setOnTouchListener(swipeListener);

        // Load Ads
        Long ITS = Long.parseLong(Settings.GetSetting(this, "ITS", "0")); // Unix ts on installation
        Long TS = System.currentTimeMillis() / 1000; // Unix ts now
        // Example: with ITS 1,000 and a graceVal of G seconds, GTS is 1,000 + G, and the banner
        // loads only once the current time TS is greater than that.
        Long GTS = ITS + Globals.graceVal; // Unix ts of grace period end

        // On TV devices the whole block is skipped, so AdLoaded stays false and the lifecycle
        // methods never touch a banner.
        if (! isBooleans.isATV(this)) { // Only load ads on phones/Tablets

            // Only load ads if enabled && after the grace period
            if ((Globals.isProdad != 0) && (TS > GTS)) {
                RelativeLayout adLayout = findViewById(R.id.adLayout);
                // A new AdView is created on every qualifying drawUI call, because the layout it
                // is added to is new each time.
                com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
                // A redraw replaces the layout, so the banner built for the old one is destroyed.
                if (AdLoaded) {
                    mAdView.destroy();
                }
                // mAdView now points at the new banner, so pause, resume and destroy act on the
                // one in the current layout.
                mAdView = adView;
                AdLoaded = true;

                adView.setAdSize(AdSize.BANNER);
                // An isProdad of 1 takes the app id and ad unit id from string resources. Any
                // other nonzero value uses the fixed ids written in the else branch.
                if (Globals.isProdad == 1) {
                    MobileAds.initialize(this, getResources().getString(R.string.appid));
                    adView.setAdUnitId(getResources().getString(R.string.bauid));
                } else {
                    MobileAds.initialize(this, "ca-app-pub-3940256099942544~6300978111");
                    adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
                }
                // The banner is attached to adLayout before the request, so it shows in place once
                // the ad arrives.
                adLayout.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }

        combo1 = findViewById(R.id.combo1);
        // The spinner's position is found by matching the stored text against the view_types
        // array, default "BEST FIT". A saved value must equal an entry's text exactly to be found.
        int selectedIndex = Arrays.asList(getResources().getStringArray(R.array.view_types)).indexOf(Settings.GetSetting(this, "VIEWTYPE", "BEST FIT"));
        combo1.setSelection(selectedIndex);
        // Every pick saves the item's text, not its index, under VIEWTYPE right away. It does not
        // wait for SaveSettings.
        combo1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Settings.SaveSetting(getBaseContext(), "VIEWTYPE", parent.getItemAtPosition(pos).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        combo2 = findViewById(R.id.combo2);
        // Same lookup for the encode_types array, keyed ENCTYPE with default "Pass". The text is
        // saved on each pick.
        selectedIndex = Arrays.asList(getResources().getStringArray(R.array.encode_types)).indexOf(Settings.GetSetting(this, "ENCTYPE", "Pass"));
        combo2.setSelection(selectedIndex);
        combo2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Settings.SaveSetting(getBaseContext(), "ENCTYPE", parent.getItemAtPosition(pos).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        combo3 = findViewById(R.id.combo3);
        // Same lookup for the buf_time array, keyed STBUFF. The buffer choice is stored as text,
        // default "2", so the array entries must be the same strings.
        selectedIndex = Arrays.asList(getResources().getStringArray(R.array.buf_time)).indexOf(Settings.GetSetting(this, "STBUFF", "2"));
        combo3.setSelection(selectedIndex);
        combo3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Settings.SaveSetting(getBaseContext(), "STBUFF", parent.getItemAtPosition(pos).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        txtUser = findViewById(R.id.editText1);
        txtPass = findViewById(R.id.editText2);
        txtHost = findViewById(R.id.editText3);
        txtTvUser = findViewById(R.id.editText4);
        txtTvPass = findViewById(R.id.editText5);
        txtTvHost = findViewById(R.id.editText6);
        txtPlUrl = findViewById(R.id.editText7);

        checkBox2 = findViewById(R.id.checkBox2);
        checkBox3 = findViewById(R.id.checkBox3);
        checkBox4 = findViewById(R.id.checkBox4);
        checkBox6 = findViewById(R.id.checkBox6);
        checkBox7 = findViewById(R.id.checkBox7);
        checkBox8 = findViewById(R.id.checkBox8);
        checkBox9 = findViewById(R.id.checkBox9);
        checkBox10 = findViewById(R.id.checkBox10);
        checkBox11 = findViewById(R.id.checkBox11);
        checkBox12 = findViewById(R.id.checkBox12);
        checkBox13 = findViewById(R.id.checkBox13);

        // Mask the password fields
        txtPass.setTransformationMethod(new PasswordMask());
        // A TransformationMethod changes only how text is drawn. getText still returns the real
        // password, which SaveSettings and the dialogs read.
        txtTvPass.setTransformationMethod(new PasswordMask());

        // The credential keys hold empty strings whenever SaveSettings last ran with the matching
        // save box unticked, so these fields then start blank.
        txtUser.setText(Settings.GetSetting(getBaseContext(), "SMBUSER", ""));
        txtPass.setText(Settings.GetSetting(getBaseContext(), "SMBPASS", ""));
        txtHost.setText(Settings.GetSetting(getBaseContext(), "SMBHOST", ""));
        txtTvUser.setText(Settings.GetSetting(getBaseContext(), "TVHUSER", ""));
        txtTvPass.setText(Settings.GetSetting(getBaseContext(), "TVHPASS", ""));
        txtTvHost.setText(Settings.GetSetting(getBaseContext(), "TVHHOST", ""));
        txtPlUrl.setText(Settings.GetSetting(getBaseContext(), "PLISTURL", ""));

        saveSettings = findViewById(R.id.saveBtn);

        // Uses the boolean form of GetSetting. AUTOPLAY and FORCEAD default to true, and every
        // other box defaults to false.
        checkBox2.setChecked(Settings.GetSetting(getBaseContext(), "STRETCH", false));
        checkBox3.setChecked(Settings.GetSetting(getBaseContext(), "SHOWHIDDEN", false));
        checkBox4.setChecked(Settings.GetSetting(getBaseContext(), "AUTOPLAY", true));
        checkBox6.setChecked(Settings.GetSetting(getBaseContext(), "HWDEC", false));
        checkBox7.setChecked(Settings.GetSetting(getBaseContext(), "SAVAUTH", false));
        checkBox8.setChecked(Settings.GetSetting(getBaseContext(), "ENABLEGEST", false));
        checkBox9.setChecked(Settings.GetSetting(getBaseContext(), "SAVTVAUTH", false));
        checkBox10.setChecked(Settings.GetSetting(getBaseContext(), "FORCEAD", true));
        checkBox11.setChecked(Settings.GetSetting(getBaseContext(), "ARECMNG", false));
        checkBox12.setChecked(Settings.GetSetting(getBaseContext(), "ATVAUD", false));
        checkBox13.setChecked(Settings.GetSetting(getBaseContext(), "LOWMEM", false));

        // On TV devices the gesture and auto-audio options are forced off both on screen and in
        // storage. They are then hidden with GONE, so they take no layout space and the user
        // cannot turn them back on.
        if (isBooleans.isATV(this)){
            // Remove Android only Gesture disabling option on ATV
            checkBox8.setChecked(false); // Always disable gesture navigation on ATV
            Settings.SaveSetting(getBaseContext(), "ENABLEGEST", false); // Always disable gesture navigation on ATV
            checkBox8.setVisibility(View.GONE);

            // Disable ATV auto audio mode on ATV devices
            checkBox12.setChecked(false);
            Settings.SaveSetting(getBaseContext(), "ATVAUD",  false);
            checkBox12.setVisibility(View.GONE);
        }

        // All devices
        checkBox2.setEnabled(true);
        checkBox2.setChecked(Settings.GetSetting(getBaseContext(), "STRETCH", false));
        checkBox6.setEnabled(true);
        checkBox6.setChecked(Settings.GetSetting(getBaseContext(), "HWDEC", false));
        if (checkBox2.isChecked()) {
            combo1.setEnabled(true);
        } else {
            combo1.setEnabled(false);
        }

        // User name
        txtUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each text field opens the shared pop_up layout in a dialog seeded with the
                // field's current text. OK or the keyboard's Done copies the edited text back into
                // the field. Cancelling leaves the field as it was.
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.pop_up, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);

                final EditText userInput = promptsView
                        .findViewById(R.id.dialogUserInput);

                // Always start editing from the end of the existing text
                userInput.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {}
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // Moves the cursor to the end after every change. This includes the
                        // setText below, since the watcher is attached first, so a seeded "admin"
                        // leaves the cursor after the fifth character.
                        userInput.setSelection(userInput.getText()
                                .length());
                    }
                });

                // The Done action is what the editor action listener below checks for, so this
                // line lets the keyboard's Done button commit the dialog.
                userInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                userInput.setText(txtUser.getText());
                // The input type is set after the text. The email variation and the no-suggestions
                // flag shape the keyboard shown for a user name.
                userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                alertDialogBuilder.setCancelable(true)
                        .setMessage("SMB/CIFS Username")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // Only the on-screen field changes here. Storage is
                                        // updated later by SaveSettings, and only when the SMB
                                        // save box is ticked.
                                        txtUser.setText(userInput.getText());
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                try {
                    // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open with the dialog. Any
                    // exception is swallowed, in which case the dialog still shows but the
                    // keyboard is not forced open.
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                } catch (Exception e) { }

                // Done does the same as OK and also closes the dialog. Returning false leaves the
                // action unclaimed, so the editor may still apply its own default handling.
                userInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            txtUser.setText(userInput.getText());
                            alertDialog.dismiss();
                        }
                        return false;
                    }
                });

                alertDialog.show();
            }

        });

        // Password
        txtPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.pop_up, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);

                final EditText userInput = promptsView
                        .findViewById(R.id.dialogUserInput);

                // Always start editing from the end of the existing text
                userInput.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {}
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        userInput.setSelection(userInput.getText()
                                .length());
                    }
                });

                userInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // The dialog receives the real password, since the field's mask affects display
                // only.
                userInput.setText(txtPass.getText());
                // The visible-password variation shows the typed characters in the dialog, while
                // the field on the page keeps its mask.
                userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                alertDialogBuilder.setCancelable(true)
                        .setMessage("SMB/CIFS Password")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        txtPass.setText(userInput.getText());
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                try {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                } catch (Exception e) { }
                userInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            txtPass.setText(userInput.getText());
                            alertDialog.dismiss();
                        }
                        return false;
                    }
                });

                alertDialog.show();
            }

        });

        // SMB Host
        txtHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.pop_up, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);

                final EditText userInput = promptsView
                        .findViewById(R.id.dialogUserInput);

                // Always start editing from the end of the existing text
                userInput.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {}
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        userInput.setSelection(userInput.getText()
                                .length());
                    }
                });

                userInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                userInput.setText(txtHost.getText());
                // The URI variation suits host names and IP addresses typed into this field.
                userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
                alertDialogBuilder.setCancelable(true)
                        .setMessage("Hostname/IP")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        txtHost.setText(userInput.getText());
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                try {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                } catch (Exception e) { }
                userInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            txtHost.setText(userInput.getText());
                            alertDialog.dismiss();
                        }
                        return false;
                    }
                });

                alertDialog.show();
            }
        });

        // Tvh User name
        txtTvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.pop_up, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);

                final EditText userInput = promptsView
                        .findViewById(R.id.dialogUserInput);

                // Always start editing from the end of the existing text
                userInput.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {}
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        userInput.setSelection(userInput.getText()
                                .length());
                    }
                });

                userInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                userInput.setText(txtTvUser.getText());
                // Same flow as the SMB user name. The text reaches TVHUSER only through
                // SaveSettings while the TvHeadend save box is ticked.
                userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                alertDialogBuilder.setCancelable(true)
                        .setMessage("Tvheadend Username")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        txtTvUser.setText(userInput.getText());
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                try {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                } catch (Exception e) { }
                userInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            txtTvUser.setText(userInput.getText());
                            alertDialog.dismiss();
                        }
                        return false;
                    }
                });

                alertDialog.show();
            }

        });

        // Tvh Password
        txtTvPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.pop_up, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);

                final EditText userInput = promptsView
                        .findViewById(R.id.dialogUserInput);

                // Always start editing from the end of the existing text
                userInput.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {}
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        userInput.setSelection(userInput.getText()
                                .length());
                    }
                });

                userInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                userInput.setText(txtTvPass.getText());
                // Shows the password in clear inside the dialog, while txtTvPass stays masked by
                // its PasswordMask.
                userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                alertDialogBuilder.setCancelable(true)
                        .setMessage("Tvheadend Password")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        txtTvPass.setText(userInput.getText());
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                try {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                } catch (Exception e) { }
                userInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            txtTvPass.setText(userInput.getText());
                            alertDialog.dismiss();
                        }
                        return false;
                    }
                });

                alertDialog.show();
            }

        });

        // Tvheadend Host
        txtTvHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.pop_up, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);

                final EditText userInput = promptsView
                        .findViewById(R.id.dialogUserInput);

                // Always start editing from the end of the existing text
                userInput.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {}
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        userInput.setSelection(userInput.getText()
                                .length());
                    }
                });

                userInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                userInput.setText(txtTvHost.getText());
                userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
                alertDialogBuilder.setCancelable(true)
                        .setMessage("Hostname/IP")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        txtTvHost.setText(userInput.getText());
                                        // Unlike the other dialogs, the TvHeadend host is also
                                        // written to TVHHOST as soon as OK is pressed, without
                                        // waiting for SaveSettings.
                                        Settings.SaveSetting(getBaseContext(), "TVHHOST", txtTvHost.getText().toString());
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                try {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                } catch (Exception e) { }
                userInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            txtTvHost.setText(userInput.getText());
                            // The Done path saves TVHHOST too, so both ways of confirming persist
                            // the host at once.
                            Settings.SaveSetting(getBaseContext(), "TVHHOST", txtTvHost.getText().toString());
                            alertDialog.dismiss();
                        }
                        return false;
                    }
                });

                alertDialog.show();
            }
        });

        // IpTV Playlist URL
        txtPlUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.pop_up, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);

                final EditText userInput = promptsView
                        .findViewById(R.id.dialogUserInput);

                // Always start editing from the end of the existing text
                userInput.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {}
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        userInput.setSelection(userInput.getText()
                                .length());
                    }
                });

                userInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                userInput.setText(txtPlUrl.getText());
                // The playlist field accepts any text as a URL or path. selectFile_Click fills it
                // with a local file path instead.
                userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
                alertDialogBuilder.setCancelable(true)
                        .setMessage("IPTV URL")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        txtPlUrl.setText(userInput.getText());
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                try {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                } catch (Exception e) { }
                userInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            txtPlUrl.setText(userInput.getText());
                            alertDialog.dismiss();
                        }
                        return false;
                    }
                });

                alertDialog.show();
            }
        });

    }

    /**
     * Selects the tab at CurrentTab and shows its page. Any exception inside is swallowed, leaving
     * the visibility as it was, for example when getTabAt finds no tab for the index.
     */
    private void loadTab() {
        try {
            // When the tab is already selected, TabLayout reports a reselection, and that listener
            // does nothing. That happens on first draw, where tab 0 starts selected, so the
            // branches below must set visibility themselves rather than rely on onTabSelected.
            tabLayout.getTabAt(CurrentTab).select();
            // Repeats the listener's mapping. Each branch hides four containers and shows the one
            // for CurrentTab, so both paths must be changed together.
            if (CurrentTab == 0) {
                IpTVSettings.setVisibility(View.INVISIBLE);
                AbtSettings.setVisibility(View.INVISIBLE);
                TvhSettings.setVisibility(View.INVISIBLE);
                SmbSettings.setVisibility(View.INVISIBLE);
                MainSettings.setVisibility(View.VISIBLE);
            } else if (CurrentTab == 1) {
                IpTVSettings.setVisibility(View.INVISIBLE);
                AbtSettings.setVisibility(View.INVISIBLE);
                MainSettings.setVisibility(View.INVISIBLE);
                TvhSettings.setVisibility(View.INVISIBLE);
                SmbSettings.setVisibility(View.VISIBLE);
            } else if (CurrentTab == 2) {
                IpTVSettings.setVisibility(View.INVISIBLE);
                AbtSettings.setVisibility(View.INVISIBLE);
                MainSettings.setVisibility(View.INVISIBLE);
                SmbSettings.setVisibility(View.INVISIBLE);
                TvhSettings.setVisibility(View.VISIBLE);
            } else if (CurrentTab == 3) {
                MainSettings.setVisibility(View.INVISIBLE);
                SmbSettings.setVisibility(View.INVISIBLE);
                TvhSettings.setVisibility(View.INVISIBLE);
                AbtSettings.setVisibility(View.INVISIBLE);
                IpTVSettings.setVisibility(View.VISIBLE);
            } else if (CurrentTab == 4) {
                IpTVSettings.setVisibility(View.INVISIBLE);
                MainSettings.setVisibility(View.INVISIBLE);
                SmbSettings.setVisibility(View.INVISIBLE);
                TvhSettings.setVisibility(View.INVISIBLE);
                AbtSettings.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawUI reads every field back from storage, so the edits are saved first.
        SaveSettings();

        // Both orientations redraw the screen. Any other orientation value skips the redraw,
        // although the fields were still saved above.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            drawUI();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            drawUI();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the banner only when one exists, then writes the text fields so edits made
        // without pressing save are kept.
        super.onDestroy();
        if (AdLoaded) {
            mAdView.destroy();
        }
        SaveSettings();
        finish();
    }

    /**
     * Called from the save button, before a redraw and from onDestroy, so settings persist
     * whichever way the screen closes. Credentials are written only while their "save" checkbox is ticked; otherwise
     * the stored user and password are overwritten with empty strings, so unticking the box clears
     * earlier saved values on the next save.
     */
    public void SaveSettings(){
        if (checkBox7.isChecked()) {
            Settings.SaveSetting(this, "SMBUSER", txtUser.getText().toString());
            Settings.SaveSetting(this, "SMBPASS", txtPass.getText().toString());
        } else {
            Settings.SaveSetting(this, "SMBUSER", "");
            Settings.SaveSetting(this, "SMBPASS", "");
        }

        // The SMB host, the TvHeadend host and the playlist URL are written on every call,
        // whatever the credential checkboxes say.
        Settings.SaveSetting(this, "SMBHOST", txtHost.getText().toString());

        if (checkBox9.isChecked()) {
            Settings.SaveSetting(this, "TVHUSER", txtTvUser.getText().toString());
            Settings.SaveSetting(this, "TVHPASS", txtTvPass.getText().toString());
        } else {
            Settings.SaveSetting(this, "TVHUSER", "");
            Settings.SaveSetting(this, "TVHPASS", "");
        }

        Settings.SaveSetting(this, "TVHHOST", txtTvHost.getText().toString());
        Settings.SaveSetting(this, "PLISTURL", txtPlUrl.getText().toString());
    }

    /**
     * Besides saving STRETCH, this enables or disables the view-type spinner to match the box, the
     * same rule drawUI applies on load.
     */
    public void checkBox2_Click(View v) {
        if (checkBox2.isChecked()) {
            Settings.SaveSetting(getBaseContext(), "STRETCH", true);
            combo1.setEnabled(true);
        } else {
            Settings.SaveSetting(getBaseContext(), "STRETCH", false);
            combo1.setEnabled(false);
        }
    }

    /**
     * Each handler from here on writes its box's current checked state to one boolean key, the
     * same key drawUI reads to set the box.
     */
    public void checkBox3_Click(View v) {
        if (checkBox3.isChecked()) {
            Settings.SaveSetting(getBaseContext(), "SHOWHIDDEN", true);
        } else {
            Settings.SaveSetting(getBaseContext(), "SHOWHIDDEN", false);
        }
    }

    public void checkBox4_Click(View v) {
        if (checkBox4.isChecked()) {
            Settings.SaveSetting(getBaseContext(), "AUTOPLAY", true);
        } else {
            Settings.SaveSetting(getBaseContext(), "AUTOPLAY", false);
        }
    }

    public void checkBox6_Click(View v) {
        if (checkBox6.isChecked()) {
            Settings.SaveSetting(getBaseContext(), "HWDEC", true);
        } else {
            Settings.SaveSetting(getBaseContext(), "HWDEC", false);
        }
    }

    /**
     * SAVAUTH records the box state. SaveSettings reads the checkbox itself, not this key, when
     * deciding whether to keep SMB credentials.
     */
    public void checkBox7_Click(View v) {
        if (checkBox7.isChecked()) {
            Settings.SaveSetting(getBaseContext(), "SAVAUTH", true);
        } else {
            Settings.SaveSetting(getBaseContext(), "SAVAUTH", false);
        }
    }

    public void checkBox8_Click(View v) {
        if (checkBox8.isChecked()) {
            Settings.SaveSetting(getBaseContext(), "ENABLEGEST", true);
        } else {
            Settings.SaveSetting(getBaseContext(), "ENABLEGEST", false);
        }
    }

    /**
     * SAVTVAUTH mirrors the TvHeadend save box, which SaveSettings checks directly before writing
     * TVHUSER and TVHPASS.
     */
    public void checkBox9_Click(View v) {
        if (checkBox9.isChecked()) {
            Settings.SaveSetting(getBaseContext(), "SAVTVAUTH", true);
        } else {
            Settings.SaveSetting(getBaseContext(), "SAVTVAUTH", false);
        }
    }

    public void checkBox10_Click(View v) {
        if (checkBox10.isChecked()) {
            Settings.SaveSetting(getBaseContext(), "FORCEAD", true);
        } else {
            Settings.SaveSetting(getBaseContext(), "FORCEAD", false);
        }
    }

    public void checkBox11_Click(View v) {
        if (checkBox11.isChecked()) {
            Settings.SaveSetting(getBaseContext(), "ARECMNG", true);
        } else {
            Settings.SaveSetting(getBaseContext(), "ARECMNG", false);
        }
    }

    public void checkBox12_Click(View v) {
        if (checkBox12.isChecked()) {
            Settings.SaveSetting(getBaseContext(), "ATVAUD", true);
        } else {
            Settings.SaveSetting(getBaseContext(), "ATVAUD", false);
        }
    }

    public void checkBox13_Click(View v) {
        if (checkBox13.isChecked()) {
            Settings.SaveSetting(getBaseContext(), "LOWMEM", true);
        } else {
            Settings.SaveSetting(getBaseContext(), "LOWMEM", false);
        }
    }

    /**
     * On TV devices this opens AboutActivity. Elsewhere loadWeb is handed the bundled raw
     * about.html through an android_res file URL.
     */
    public void txtAbout_Click(View v) {
        if (isBooleans.isATV(this)){
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else {
            Uncategorised.loadWeb(this, "file:///android_res/raw/about.html");
        }
    }

    /**
     * Follows the same TV versus non-TV split as txtAbout_Click, for the privacy page.
     */
    public void txtPriv_Click(View v) {
        if (isBooleans.isATV(this)){
            Intent intent = new Intent(this, PrivacyActivity.class);
            startActivity(intent);
        } else {
            Uncategorised.loadWeb(this, "file:///android_res/raw/privacy.html");
        }
    }

    /**
     * Opens a file picker limited to .m3u and .m3u8 files, starting at PLDIR or "/" when unset.
     * The chosen path is stored in PLISTURL at once, as well as shown in the field.
     */
    public void selectFile_Click(View v) {
        FileSelector fileSelect = new FileSelector(this, false);
        fileSelect.setExtension(new String[]{".m3u", ".m3u8"});
        fileSelect.setStartPath(Settings.GetSetting(getBaseContext(), "PLDIR", "/"));
        fileSelect.setFileListener(new FileSelector.FileSelectedListener() {
            @Override
            public void fileSelected(File pFile) {
                txtPlUrl.setText(pFile.getPath());
                Settings.SaveSetting(getBaseContext(), "PLISTURL", txtPlUrl.getText().toString());
            }
        }).showDialog();
    }

    /**
     * Saves the text fields, then closes the screen. onDestroy then saves them once more.
     */
    public void saveSettings_Click(View v) {
        SaveSettings();
        finish();
    }

    /**
     * Only starts ScreenTestActivity. This screen stays underneath and is not saved at this point.
     */
    public void txtScrnTst_Click(View v) {
        Intent intent = new Intent(this, ScreenTestActivity.class);
        startActivity(intent);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A press of the secondary mouse button acts like the save button: it saves and closes. It
        // returns false for that press and true for every other touch, which reports those as
        // handled.
        if(ev.getAction() == MotionEvent.ACTION_DOWN && ev.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
            SaveSettings();
            finish();
            return false;
        }
        return true;
    }
}
