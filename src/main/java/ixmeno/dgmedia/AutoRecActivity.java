/*
 * Lists a server's automatic recording rules and lets the user delete them. onCreate takes host
 * and auth from the extras, shows a loading dialog and starts a worker thread. The worker POSTs to
 * /api/dvr/autorec/grid through wSocket.GetHtmlDataTVH, cuts each rule's title and uuid out of the
 * raw response text and hands the rows to the ListView on the UI thread. Tapping a row opens a
 * confirm dialog whose delete button posts the uuid to /api/idnode/delete in the background, then
 * removes the row from arrayItems and rebuilds the adapter at once. handler lets the worker close
 * the loading dialog.
 */
package ixmeno.dgmedia;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ixmeno.classes.ListAdapter;
import ixmeno.classes.listItem;
import ixmeno.constants.Globals;
import ixmeno.functions.Toasts;
import ixmeno.functions.wSocket;

public class AutoRecActivity extends ListActivity {

    String tvhhost;
    String basicAuth;
    String arecbuffer;

    /**
     * Rows as title + SPLTAG + uuid in list order; listItems and the adapter are rebuilt from it
     * after each delete.
     */
    ArrayList<String> arrayItems;
    listItem[] listItems;
    ProgressDialog progress;
    TextView txtPath;
    ListAdapter listAdapterObject;
    ListView listView;
    Context mCtx;
    /**
     * Index into arrayItems of the row whose dialog is open.
     */
    int selectedPosition;

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and the
     * worker can close the dialog by sending any message; the worker sends one before each of its
     * returns.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (progress != null)
                if (progress.isShowing()) {
                    progress.dismiss();
                }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.media_selector);
        mCtx = this;

        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.show();

        listView = getListView();
        txtPath = findViewById(R.id.txtPath);

        Bundle extras = getIntent().getExtras();
        // Host and credentials are required; without extras the activity closes before any network
        // work.
        if (extras != null) {
            basicAuth = extras.getString("AUTH");
            tvhhost = extras.getString("HOST");
        } else {
            finish();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Escaped quotes inside values become single quotes so they cannot end a field
                // when the text is later split on '"'.
                arecbuffer = wSocket.GetHtmlDataTVH("POST", tvhhost, basicAuth, "/api/dvr/autorec/grid", "start=0&limit=999999999")
                        .replace("\\\"", "'");
                // "ENETUNREACH" is the connection-failure marker checked here, and a 401 answer is
                // a wrong user or password: a toast appears, the dialog is dismissed and the
                // activity closes.
                if (arecbuffer.equals("ENETUNREACH")) {
                    AutoRecActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toasts.ShowToast(AutoRecActivity.this.getBaseContext(), "Failed to connect to " + tvhhost, 3000);
                        }
                    });
                    handler.sendEmptyMessage(0);
                    finish();
                    return;
                }
                if (arecbuffer.startsWith("HTTP/1.1 401")) {
                    AutoRecActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toasts.ShowToast(AutoRecActivity.this.getBaseContext(), "Unauthorized: Invalid user/pass", 3000);
                        }
                    });
                    handler.sendEmptyMessage(0);
                    finish();
                    return;
                }
                // The response is parsed as text, not as JSON: splitting on "uuid":" leaves each
                // rule's fields at the start of a piece. For a piece
                // abc","enabled":true,"title":"News",... the id is abc and the title News, giving
                // News + SPLTAG + abc. If either marker is missing, no list is set and only the
                // dialog closes.
                if (arecbuffer.contains("\"entries\":")) {
                    if (arecbuffer.contains("\"uuid\":\"")) {
                        String[] pieces = arecbuffer.split("\"uuid\":\"");

                        // each entry becomes "title" + SPLTAG + "uuid"; slot 0 stays null
                        String[] entries = new String[pieces.length];
                        for (int i = 1; i < pieces.length; i++) {
                            String id = pieces[i].split("\"")[0];
                            entries[i] = pieces[i].split("\"title\":\"")[1].split("\"")[0] + Globals.SPLTAG + id;
                        }

                        // pieces.length - 1 is the number of uuid markers, that is, the rules
                        // found.
                        ShowChanText("Autorecs: " + (pieces.length - 1) + " entries");
                        // filter drops the null slot, so row positions match arrayItems indexes.
                        arrayItems = filter(entries);
                        listItems = new listItem[arrayItems.size()];
                        for (int i = 0; i < arrayItems.size(); i++) {
                            if (arrayItems.get(i) != null) {
                                String[] parts = arrayItems.get(i).split(Globals.SPLTAG);
                                listItems[i] = new listItem();
                                listItems[i].name = parts[0];
                                listItems[i].url = parts[1];
                                listItems[i].icon = getResources().getDrawable(R.drawable.sched);
                            }
                        }

                        // The adapter is built on the worker but attached on the UI thread, since
                        // views may only be touched there.
                        listAdapterObject = new ListAdapter(getBaseContext(), listItems);
                        AutoRecActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                listView.setAdapter(listAdapterObject);
                            }
                        });
                    }
                }
                handler.sendEmptyMessage(0);
            }
        }).start();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txtUrl = view.findViewById(R.id.itemUrl);
                final TextView txtItem = view.findViewById(R.id.itemName);
                final String arecUuid = txtUrl.getText().toString();
                final String tvName = txtItem.getText().toString();

                final Dialog dialog = new Dialog(mCtx);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.arec_dialog);
                dialog.setTitle(tvName);

                TextView txtTitle = dialog.findViewById(R.id.txtTitle);
                final TextView txtName = dialog.findViewById(R.id.txtName);
                Button button_cancel = dialog.findViewById(R.id.btncancel);
                Button button_delete = dialog.findViewById(R.id.btndelete);

                // The row id serves as the index into arrayItems, so it must equal the row
                // position for the right entry to be removed.
                selectedPosition = (int) id;
                txtTitle.setText("Delete Schedule?");
                txtName.setText(tvName);

                button_cancel.requestFocus();
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                button_delete.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.e("btnDelete", tvName + "\n" + arecUuid);
                        // The server call runs in the background and its result shows only as a
                        // toast; the row is removed locally straight away, whatever the server
                        // answers.
                        DeleteAutoRec(tvName, arecUuid);
                        dialog.dismiss();

                        listItems = null;
                        // remove(int) removes by index. The list and adapter are rebuilt directly
                        // because this listener already runs on the UI thread.
                        arrayItems.remove(selectedPosition);
                        listItems = new listItem[arrayItems.size()];
                        ShowChanText("Autorecs: " + arrayItems.size() + " entries");
                        for (int i = 0; i < arrayItems.size(); i++) {
                            if (arrayItems.get(i) != null) {
                                String[] parts = arrayItems.get(i).split(Globals.SPLTAG);
                                listItems[i] = new listItem();
                                listItems[i].name = parts[0];
                                listItems[i].url = parts[1];
                                listItems[i].icon = getResources().getDrawable(R.drawable.sched);
                            }
                        }

                        listAdapterObject = new ListAdapter(getBaseContext(), listItems);
                        listView.setAdapter(listAdapterObject);
                        listAdapterObject.notifyDataSetChanged();

                        int count = arrayItems.size();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens SettingsActivity on top of this list.
     */
    public void btnSettings_click(View v) {
        Intent settingsActivity = new Intent(this, SettingsActivity.class);
        startActivity(settingsActivity);
    }

    /**
     * Copies the non-null items in order; an empty or all-null array gives an empty list.
     */
    public ArrayList<String> filter(String[] arr) {
        ArrayList<String> list = new ArrayList<String>();
        for (String item : arr)
            if (item != null)
                list.add(item);
        return list;
    }

    /**
     * Posts to the UI thread so the worker can call it.
     */
    public void ShowChanText(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                txtPath.setText(text);
            }
        });
    }

    /**
     * Posts the uuid as the form-encoded JSON array ["uuid"] to /api/dvr/entry/cancel on a new
     * thread; only a 200 status line produces a toast, and other answers are silent.
     */
    private void CancelRec(final String ArecName, final String aRecuid) {
        new Thread(new Runnable() {
            public void run() {
                String rsp = wSocket.GetHtmlDataTVH("POST", tvhhost, basicAuth, "/api/dvr/entry/cancel", "uuid=%5B%22" + aRecuid + "%22%5D");
                if (rsp.contains("HTTP/1.1 200 OK")) {
                    AutoRecActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toasts.ShowToast(AutoRecActivity.this.getBaseContext(), ArecName + " canceled.", 3000);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the same request body as CancelRec, to /api/idnode/delete.
     */
    private void DeleteAutoRec(final String ArecName, final String aRecuid) {

        new Thread(new Runnable() {
            public void run() {
                // Success is detected only by the HTTP 200 status line in the raw response; any
                // other result is reported as not deleted.
                String rsp = wSocket.GetHtmlDataTVH("POST", tvhhost, basicAuth, "/api/idnode/delete", "uuid=%5B%22" + aRecuid + "%22%5D");
                if (rsp.contains("HTTP/1.1 200 OK")) {
                    AutoRecActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toasts.ShowToast(AutoRecActivity.this.getBaseContext(), ArecName + " deleted.", 3000);
                        }
                    });
                } else {
                    AutoRecActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toasts.ShowToast(AutoRecActivity.this.getBaseContext(), ArecName + " not deleted.", 3000);
                        }
                    });
                }
            }
        }).start();
    }
}
