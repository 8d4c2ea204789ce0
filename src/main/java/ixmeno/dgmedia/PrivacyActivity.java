/*
 * Shows a fixed privacy-policy text on a screen with no title bar. onCreate builds one HTML
 * string, converts it with Html.fromHtml into styled text and puts it in the txtDesc view. Every
 * touch passes through dispatchTouchEvent first. A press of the secondary mouse button closes the
 * screen, and any other touch goes on to the views as usual.
 */
package ixmeno.dgmedia;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

/**
 * Holds no state of its own; everything it shows is built inside onCreate, so recreating the
 * activity rebuilds the same text.
 */
public class PrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy);

        // The activity_privacy layout must contain a TextView with this id, or findViewById
        // returns null and the setText call below throws.
        TextView txtDesc = findViewById(R.id.txtDesc);

        Spanned sp =  Html.fromHtml
                ("This document is used to inform visitors regarding my policies with "
                        + "the collection, use, and disclosure of Personal Information "
                        + "if anyone decided to use the <b><font color=#ce923e>DG Media Player</font></b> application."
                        + "<br><br>If you choose to install and use <b><font color=#ce923e>DG Media Player</font></b>, "
                        + "then you agree to the collection and use of information in relation to this policy."
                        + "<br>The Personal Information that I collect "
                        + "is used for providing and improving the application."
                        + "<br>I will not use or share your information with anyone except as described in this Privacy Policy."
                        + "<br><br>The terms used in this Privacy Policy have the same meanings as in our Terms and Conditions, "
                        + "which is accessible at <b><font color=#ce923e>DG Media Player</font></b> "
                        + "unless otherwise defined in this Privacy Policy."
                        + "<br><br><br><b><em><h3>Information Collection and Use</h3></em></b>"
                        + "<br>For a better experience, while using <b><font color=#ce923e>DG Media Player</font></b>, "
                        + "I may require you to provide us with certain personally identifiable information."
                        + "<br>The information that I request will be retained on your device and is not collected by me in any way."
                        + "<br><br>The app does use third party applications that may collect information used to identify you."
                        + "<br><br>List of third party application providers used by the app"
                        + "<br><ul> <li>&nbsp;Google Play applications</li>"
                        + "<li>&nbsp;Firebase</li>"
                        + "<li>&nbsp;AdMob by Google</li></ul><br><br>"
                        + "<b><em><h3>Log Data</h3></em></b>"
                        + "<br>I want to inform you that whenever you use <b><font color=#ce923e>DG Media Player</font></b>, "
                        + "in a case of an error in the app I collect data and information through a third party product called"
                        + " firebase on your device called Log Data."
                        + "<br>This Log Data may include information such as your device Internet Protocol ('IP') address,"
                        + "device name, operating system version, the configuration of the app when utilizing "
                        + "<b><font color=#ce923e>DG Media Player</font></b>, the time and date of your use of the application, "
                        + "and other statistics."
                        + "<br><br><br><b><em><h3>Cookies</h3></em></b>"
                        + "<br>Cookies are files with a small amount of data that are commonly used"
                        + " as anonymous unique identifiers."
                        + "<br>These are sent to your browser from the websites that you visit and are stored on your device's internal memory."
                        + "<br><b><font color=#ce923e>DG Media Player</font></b> does not use these 'cookies' explicitly. However, the app may use third party code "
                        + "and libraries that use 'cookies' to collect information and improve their applications."
                        + "<br><br><br> <b><em><h3>Application Providers</h3></em></b><br>Sample Studio may employ third-party "
                        + "companies and individuals due to the following reasons:"
                        + "<br><ul> <li>&nbsp;To facilitate our application;</li>"
                        + "<li>&nbsp;To provide the application on our behalf</li>"
                        + "<li>&nbsp;To perform application-related diagnostics</li>"
                        + "<li>&nbsp;To assist us in analyzing how our application is used.</li></ul> "
                        + "<br>I want to inform users of <b><font color=#ce923e>DG Media Player</font></b> that these third parties have "
                        + "access to your Personal Information."
                        + "<br>The reason is to perform the tasks assigned to them on our behalf."
                        + "<br>However,they are obligated not to disclose or use the information for any other purpose."
                        + "<br><br><br> <b><em><h3>Security</h3></em></b><br>I value your trust in providing us your Personal Information, "
                        + "thus we are striving to use commercially acceptable means of protecting it."
                        + "<br>But remember that no method of transmission over the internet, or method of electronic storage is 100% secure "
                        + "and reliable, and I cannot guarantee its absolute security."
                        + "<br><br><br> <b><em><h3>Children's Privacy</h3></em></b><br>These applications do not address anyone under "
                        + "the age of 13."
                        + "<br> I do not knowingly collect personally identifiable information from children under 13."
                        + "<br>In the case I discover that a child under 13 has provided me with personal information,"
                        + " I immediately delete this from our servers."
                        + "<br>If you are a parent or guardian and you are aware that your child has provided us with personal information, "
                        + "please contact me so that I will be able to do necessary actions."
                        + "<br><br> <br> <b><em><h3>Changes to This Privacy Policy</h3></em></b>"
                        + "<br>I may update our Privacy Policy from time to time. Thus, you are advised"
                        + " to review this page periodically for any changes."
                        + "<br>I will notify you of any changes by posting the new Privacy Policy on this page."
                        + "<br>These changes are effective immediately after they are posted on this page."
                        + "<br><br><b><em><h3>Permissions</h3></em></b>"
                        + "<br>This application uses the following permissions:<br>"
                        + "<br>\u2022 '<font color=#00ff00>full network access</font>', to open network and internet streams."
                        + "<br>\u2022 '<font color=#00ff00>read the contents of your storage</font>', in to order to read your media files on the device."
                        + "<br>\u2022 '<font color=#00ff00>modify or delete the contents of your storage</font>', in order to allow deletion of media files and store subtitles."
                        + "<br>\u2022 '<font color=#00ff00>prevent device from sleeping</font>' to prevent your device from sleeping when watching a video."
                        + "<br>\u2022 '<font color=#00ff00>internet</font>', google ad services uses the internet to display ads"
                        + "<br>\u2022 '<font color=#00ff00>record audio and modify audio settings</font>', for the audio player visualizer"
                        + "<br><br><br><br>");

        // Passing the Spanned keeps its colours and styles; the text is set once here and never
        // changed afterwards in this class.
        txtDesc.setText(sp);
    }

    /**
     * Adds nothing to the base class, since onCreate allocates nothing that needs releasing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs before any child view sees the touch, so the right-click rule applies anywhere on the
     * screen, including over the text.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction can also carry a pointer index in its upper bits, but for the first finger or
        // mouse press that index is zero, so the comparison with ACTION_DOWN still matches.
        int action = ev.getAction();
        // The button state must equal BUTTON_SECONDARY exactly. A press with state 2 closes the
        // screen, while state 3 (primary and secondary held together) falls through to normal
        // dispatch.
        if (action == MotionEvent.ACTION_DOWN && ev.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
            finish();
            // Returning false reports the press as not handled, and because super is skipped the
            // views never receive it.
            return false;
        }
        // Every other event goes through normal dispatch, including the moves and the release that
        // follow a right click.
        return super.dispatchTouchEvent(ev);
    }
}
