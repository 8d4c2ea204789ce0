/*
 * Shows a "Continue watching" list built from the cached recent.dat file, keeping only entries
 * that carry a [t] resume-time tag. Tapping a row splits its URL into directory and file name,
 * then hands both plus the resume time to MediaSelectorSmb and closes. Long-pressing a row opens a
 * dialog whose delete button removes the entry through Files.removeRecentList and rebuilds the
 * list. Both onResume and that delete path clear the adapter before calling loadRecentList, so the
 * rows always reflect the file as it is now. Back opens an smb root built from the stored SMB
 * settings when a non-local host is set.
 */
package ixmeno.dgmedia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ixmeno.classes.iListAdapterLg;
import ixmeno.classes.listItem;
import ixmeno.constants.Globals;
import ixmeno.functions.Files;
import ixmeno.functions.GetIcon;
import ixmeno.functions.Settings;

public class MediaSelectorRecent extends ListActivity {

    ListView listView;

    String START_DIR = "DIR"; //intent extra key for the start directory

    Activity activity;
    Context context;

    iListAdapterLg listAdapterObject;

    ArrayList<String> files;
    listItem[] listItems;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.media_selector);

        context = this;
        activity = this;

        listView = getListView();
        listView.setTextFilterEnabled(true);

        TextView txtPath = findViewById(R.id.txtPath);
        txtPath.setText("Continue watching");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Values are read from the tapped row's views rather than from listItems by
                // position, so this relies on the adapter filling itemUrl and itemTag in each row.
                TextView tvUrl = view.findViewById(R.id.itemUrl);
                TextView tvTag = view.findViewById(R.id.itemTag);//time tag

                String strUrl = tvUrl.getText().toString();
                String strTag = tvTag.getText().toString();//resume time

                String fileName = strUrl.substring(strUrl.lastIndexOf('/') + 1);
                String dirPath = strUrl.substring(0, strUrl.length() - fileName.length());

                //load file dir
                Intent in = new Intent(context, MediaSelectorSmb.class);
                in.putExtra(START_DIR, dirPath);// directory of the media
                in.putExtra("MNAME", fileName);//media name
                in.putExtra("MTIME", strTag);//resume time
                startActivity(in);
                // Finishing removes this screen from the back stack, so backing out of the smb
                // selector does not land here again.
                finish();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                TextView tvUrl = view.findViewById(R.id.itemUrl);
                final String fileLoc = tvUrl.getText().toString();
                final String fileName = fileLoc.substring(fileLoc.lastIndexOf('/') + 1);

                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.recnt_dialog);
                dialog.setTitle("Remove Item");

                TextView txtTitle = dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("Remove Item");

                TextView txtName = dialog.findViewById(R.id.txtName);
                txtName.setText(fileName);

                Button btnCls = dialog.findViewById(R.id.btncls);
                // Initial focus on the close button means a key-press select dismisses the dialog
                // instead of deleting.
                btnCls.requestFocus();

                Button btnDel = dialog.findViewById(R.id.btndel);

                btnCls.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Files.removeRecentList(context, fileLoc);
                        // The list is rebuilt from the file after removal. If the file ends up
                        // empty or without a separator, loadRecentList sets no adapter, so the
                        // list stays empty.
                        listAdapterObject = null;
                        listView.invalidateViews();
                        listView.setAdapter(null);
                        loadRecentList();
                        dialog.dismiss();
                    }
                });

                dialog.show();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding on every resume picks up entries written to recent.dat while another screen
        // was in front.
        listAdapterObject = null;
        listView.invalidateViews();
        listView.setAdapter(null);
        loadRecentList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    //load sources to list
    void loadRecentList() {
        // Entries are separated by Globals.SPLTAG, and each has the form url[t]time.
        String recentText = Files.readFile(getCacheDir().getPath() + "/recent.dat");
        if (recentText != null && !recentText.isEmpty()) {
            // Text with no separator at all loads nothing, which leaves the list with no adapter.
            if (recentText.contains(Globals.SPLTAG)) {
                String[] tempList = recentText.split(Globals.SPLTAG);
                // The array has the same length as tempList. Entries without [t] stay null here
                // and are dropped later by filter.
                String[] videoList = new String[tempList.length];

                //add only urls with time tag [t]
                for (int i = 0; i < tempList.length; i++) {
                    if (tempList[i].contains("[t]")) {
                        videoList[i] = tempList[i];
                    }
                }
                files = filter(videoList);
                // Any slot whose entry fails the split check below stays null and is passed to the
                // adapter as null.
                listItems = new listItem[files.size()];
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i) != null) {
                        String[] tempSrc = files.get(i).split("\\[t]");
                        if (tempSrc.length > 1 && !tempSrc[0].isEmpty() && !tempSrc[1].isEmpty()) {
                            listItems[i] = new listItem();
                            listItems[i].name = tempSrc[0].substring(tempSrc[0].lastIndexOf('/') + 1);// file name
                            listItems[i].url = tempSrc[0];// file url
                            listItems[i].icon = getResources().getDrawable(GetIcon.VideoIconID(tempSrc[0]));// icon
                            listItems[i].tag = tempSrc[1].trim();//resume time
                            listItems[i].extra1 = tempSrc[0];
                        }
                    }
                }

                listAdapterObject = new iListAdapterLg(context, listItems, this);

                // When this is called on the UI thread, as it is from onResume and the delete
                // button, runOnUiThread runs the Runnable immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(listAdapterObject);
                        listView.setTextFilterEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * Returns a new list that keeps the input order, minus null and empty strings.
     */
    public ArrayList<String> filter(String[] files) {
        //filter list - remove null or empty values
        ArrayList<String> newFiles = new ArrayList<>();
        for (String str : files) {
            if (str != null && !str.isEmpty()) {
                newFiles.add(str);
            }
        }
        return newFiles;
    }

    /**
     * Settings opens without finishing this activity, so returning from it comes back here and
     * triggers onResume.
     */
    public void btnSettings_click(View view) {
        Intent in = new Intent(this, SettingsActivity.class);
        startActivity(in);
    }

    @Override
    public void onBackPressed() {
        String user = Settings.GetSetting(getBaseContext(), "SMBUSER", "");//smb username
        String password = Settings.GetSetting(getBaseContext(), "SMBPASS", "");
        String host = Settings.GetSetting(getBaseContext(), "SMBHOST", ""); // smb host
        if (!host.equals("127.0.0.1") && !host.equals("0.0.0.0") && !host.equals("localhost") && !host.isEmpty()) {
            if (user.isEmpty() && password.isEmpty()) {
                Intent in = new Intent(this, MediaSelectorSmb.class);
                in.putExtra(START_DIR, "smb://" + host + "/");// smb location
                startActivity(in);
            } else if (password.isEmpty()) {
                Intent in = new Intent(this, MediaSelectorSmb.class);
                in.putExtra(START_DIR, "smb://" + Uri.encode(user) + "@" + host + "/");// smb location
                startActivity(in);
            } else {
                Intent in = new Intent(this, MediaSelectorSmb.class);
                in.putExtra(START_DIR, "smb://" + Uri.encode(user) + ":" + Uri.encode(password) + "@" + host + "/");// smb location
                startActivity(in);
            }
        }
        // This runs in every case, so when no usable host is set, back simply closes this screen.
        finish();
    }
}
