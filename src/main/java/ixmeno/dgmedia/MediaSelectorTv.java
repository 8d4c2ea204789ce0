/*
 * Shows live TV channels from a server playlist, each labelled with its current programme from an
 * EPG grid, and starts playback or recording requests from the list. onCreate reads the host and
 * credentials, starts the idle timer and calls loadMediaList. loadMediaList fetches the playlist
 * and the grid on a worker thread, builds and sorts listItems, then hands them to the adapter.
 * timer1 opens a screen saver after a quiet spell, and timer2 calls updateListEpg, which rewrites
 * listItems in place from a fresh grid. selectedPosition indexes listItems for next and previous
 * playback when the player returns.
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
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ixmeno.classes.ListAdapter;
import ixmeno.classes.listItem;
import ixmeno.constants.Genre;
import ixmeno.constants.Globals;
import ixmeno.functions.GetIcon;
import ixmeno.functions.Settings;
import ixmeno.functions.Toasts;
import ixmeno.functions.wSocket;

public class MediaSelectorTv extends ListActivity {

	ListView listView;
	listItem[] listItems;
	ListAdapter listAdapterObject;

	ProgressDialog progress;

	Context context;
	TextView txtPath;
	Timer timer1, timer2;
	TimerTask timerTask1, timerTask2;

	/**
	 * VIDEO_FINISHED, SCREEN_SAVER and SETTINGS_APPLIED are passed as request codes to
	 * startActivityForResult, while PLAY_PREV, PLAY_NEXT and RESULT_ERROR are compared with the
	 * player's result code.
	 */
	int VIDEO_FINISHED = 180414;
	int PLAY_PREV = 3462;
	int PLAY_NEXT = 2643;
	int RESULT_ERROR = 9999;
	int SCREEN_SAVER = 5198;
	int SETTINGS_APPLIED = 58109;

	/**
	 * listMax is set to listItems.length only after a successful load, so while it is 0 the next,
	 * previous and refresh loops do nothing; selectedPosition is the last started row and tempSel
	 * is the selected or first visible row seen while scrolling.
	 */
	int listMax, selectedPosition = 0, tempSel;
	/**
	 * epgbuffer holds the last grid reply, with escaped quotes turned into apostrophes, and is
	 * shared by the loader, the info dialog and the refresh thread.
	 */
	String basicAuth, tvhhost, epgbuffer;
	/**
	 * One more than the number of channels, because the playlist header before the first #EXTINF
	 * is also a split piece; it also sizes the grid request.
	 */
	int channelCount;

	/**
	 * Created while the activity is constructed, so it runs on the main thread; any message only
	 * dismisses the progress dialog, which lets worker threads close it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}
	};

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_selector);
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.show();
		listView = getListView();
		listView.setTextFilterEnabled(true);
		context = this;
		Bundle extras = getIntent().getExtras();
		// Loading and the idle timer start only when the launching intent carries extras with the
		// credentials and host.
		if (extras != null) {
			basicAuth = extras.getString("AUTH");
			tvhhost = extras.getString("HOST");
			startTimer1();
			loadMediaList();
		}
	}

	private void loadMediaList() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
			return;
		}
		txtPath = findViewById(R.id.txtPath);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The reply is tested in order: an unreachable-network marker closes the screen, a
				// body with both playlist markers is parsed, a 401 status line closes with an auth
				// toast, and anything else is logged and only dismisses the progress dialog.
				String buffer = wSocket.GetHtmlDataTVH("GET", tvhhost, basicAuth, "/playlist/channels?xpsf", "");
				if (buffer.equals("ENETUNREACH")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toasts.ShowToast(getBaseContext(), "Failed to connect to " + tvhhost, 3000);
						}
					});
					finish();
				} else if (buffer.contains("#EXTM3U") && buffer.contains("#EXTINF")) {
					String[] chlist = buffer.split("#EXTINF");
					channelCount = chlist.length;
					// With three channels channelCount is 4, so the grid is asked for 5 entries
					// from offset 0; each lookup below takes the first entry whose channel uuid
					// matches.
					epgbuffer = wSocket.GetHtmlDataTVH("POST", tvhhost, basicAuth, "/api/epg/events/grid",
							"start=0&limit=" + (channelCount + 1));
					// The lookup helpers end a value at the next double quote, so an escaped quote
					// inside a title would cut it short without this replacement.
					epgbuffer = epgbuffer.replace("\\\"", "'");
					String rec = " ";
					String epgInf = " ";
					String epgTitle = " ";
					String uuid = "0";
					String eventID = "0";
					String dvrUid = " ";
					// Index 0 is never filled because the loop starts at 1; that null slot is
					// dropped later by filter.
					String[] listCh = new String[channelCount];
					for (int t = 1; t < chlist.length; t++) {
						// Splitting on the newline character gives the attribute line in item[0]
						// and the stream URL in item[1].
						String[] item = chlist[t].split(Character.toString((char) 10));
						String url = item[1];
						// The comma must be followed by an even number of quotes, so for ':-1
						// tvg-id="a,b",Sport 1' the split gives ':-1 tvg-id="a,b"' and 'Sport 1'.
						String[] urlTitle = item[0].split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", 2);
						// The display name is whatever follows the first comma outside the quoted
						// attributes, so a comma inside a channel name stays part of it.
						String name = urlTitle[urlTitle.length - 1];
						// Everything after "&profile=" is replaced by the ENCTYPE setting in lower
						// case, so "...?t=1&profile=p&y=2" becomes "...?t=1&profile=pass" with the
						// default setting.
						if (url.contains("&profile=")) url = url.split("&profile=")[0] + "&profile=" + Settings.GetSetting(getBaseContext(), "ENCTYPE", "Pass").toLowerCase();
						if (item[0].contains("tvg-id=\"")) {
							// The tvg-id value is matched against channelUuid in grid entries, so
							// EPG data is found only when the playlist id equals that uuid.
							String chId = item[0].split("tvg-id=\"")[1].split("\"")[0];
							epgTitle = GetString(epgbuffer, chId, "title");
							rec = GetString(epgbuffer, chId, "dvrState");
							dvrUid = GetString(epgbuffer, chId, "dvrUuid");
							// Any other dvrState, including the " " default, becomes " ", which
							// later maps to a hidden record mark.
							rec = rec.toLowerCase().equals("recording") ? "recording" : " ";
							epgInf = !epgTitle.equals(" ") ? " - " + epgTitle : " ";
							eventID = GetEpgEventID(epgbuffer, chId);
							uuid = chId;
						}
						// Fields are joined by SPLTAG in the order url, name, EPG suffix, tag,
						// recording state; the tag itself joins eventId, channel uuid, title and
						// dvr uuid with "TVHEAD" and is split back that way by the long-click
						// handler.
						listCh[t] = url + Globals.SPLTAG + name + Globals.SPLTAG + epgInf + Globals.SPLTAG + eventID + "TVHEAD" + uuid + "TVHEAD" + epgTitle + "TVHEAD" + dvrUid + Globals.SPLTAG + rec;
						// Reset per channel so that a channel without tvg-id does not inherit the
						// previous channel's EPG values and keeps eventId "0".
						rec = " ";
						epgInf = " ";
						epgTitle = " ";
						uuid = "0";
						eventID = "0";
						dvrUid = " ";
					}
					// Subtracting one removes the header piece from the count.
					ShowChanText("Tv: " + (channelCount - 1) + " channels");
					// filter drops the null slot 0 and entries containing "{name-not-set}", so
					// listItems gets one element per kept channel.
					ArrayList<String> results = filter(listCh);
					listItems = new listItem[results.size()];
					for (int i = 0; i < results.size(); i++) {
						if (results.get(i) != null) {
							final String[] item = results.get(i).split(Globals.SPLTAG);
							listItems[i] = new listItem();
							// The name and suffix are joined, e.g. "News" and " - Evening" give
							// "News - Evening"; updateListEpg relies on that " - " to recover the
							// channel name.
							listItems[i].name = item[1] + item[2];
							listItems[i].url = item[0];
							listItems[i].tag = item[3];
							listItems[i].icon = getResources().getDrawable(GetIcon.TvIconID(item[1]));
							if (item[4].equals("recording")) {
								// recstate VISIBLE marks a recording in progress and INVISIBLE marks none. The
								// same mapping is repeated in updateListEpg.
								listItems[i].recstate = View.VISIBLE;
							} else {
								listItems[i].recstate = View.INVISIBLE;
							}
						}
					}
					// Sorting runs before the adapter gets the array, so the rows show the
					// sorted order that next and previous step through.
					sort(listItems);
					// The adapter is built on the worker thread but attached on the UI thread,
					// since views may only be changed there.
					listAdapterObject = new ListAdapter(getBaseContext(), listItems);
					runOnUiThread(new Runnable() {
						public void run() {
							listView.setAdapter(listAdapterObject);
							listView.setTextFilterEnabled(true);
						}
					});
					// Set after the adapter is posted; dismissing the progress dialog and starting
					// the 30 second refresh cycle follow only on this successful path.
					listMax = listItems.length;
					handler.sendEmptyMessage(0);
					startTimer2();
				} else if (buffer.startsWith("HTTP/1.1 401")) {
					Log.e("Unauthorized", buffer);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toasts.ShowToast(getBaseContext(), "Unauthorized: Invalid user/pass", 3000);
						}
					});
					finish();
				} else {
					Log.e("no content/channels", buffer);
					handler.sendEmptyMessage(0);
				}
			}
		});
		thread.start();

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN &&
						event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
					// back key
					finish();
				}
				// Any touch-down restarts the idle countdown; returning false leaves the touch to
				// the list's own handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					resetTimer1();
				}
				return false;
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Refresh is paused while the list moves and rescheduled 30 seconds after it
				// settles, so rows are not rewritten mid-scroll.
				if (scrollState == SCROLL_STATE_IDLE) {
					startTimer2();
				} else {
					stoptimer2();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With no selected row, as in touch scrolling, the first visible row is recorded
				// instead.
				tempSel = listView.getSelectedItemPosition();
				if (tempSel == -1) tempSel = firstVisibleItem;
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> p, View v, int pos, long id) {
				// When the ARECMNG setting is off the long press is consumed and does nothing;
				// returning true also keeps a click from following.
				if (!Settings.GetSetting(getBaseContext(), "ARECMNG", false)) {
					return true;
				}
				TextView txtTag = v.findViewById(R.id.itemTag);
				// The tag text comes back from the row's itemTag view as eventId, channel uuid,
				// title and dvr uuid in indexes 0 to 3.
				final String[] tagInf = txtTag.getText().toString().split("TVHEAD");
				// An eventId of "0" means no EPG event was found for the channel, so no dialog
				// opens.
				if (!tagInf[0].equals("0")) {
					final Dialog dialog = new Dialog(MediaSelectorTv.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.tvinf_dialog);
					dialog.setTitle(tagInf[2]);
					// The dialog fills 90 percent of each screen side, e.g. 1728 by 972 on a 1920
					// by 1080 display.
					int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
					int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);
					dialog.getWindow().setLayout(width, height);

					TextView txtTitle = dialog.findViewById(R.id.txtTvTitle);
					TextView txtInf = dialog.findViewById(R.id.txtEpginf);
					TextView txtGen = dialog.findViewById(R.id.txtgenre);
					TextView txtChName = dialog.findViewById(R.id.txtchname);
					TextView txtTim = dialog.findViewById(R.id.txttime);
					Button btnClose = dialog.findViewById(R.id.btnclose);
					Button btnARecord = dialog.findViewById(R.id.btnarectv);
					Button btnRecord = dialog.findViewById(R.id.btnrectv);
					Button btnCancelRec = dialog.findViewById(R.id.btncancelrec);
					btnClose.requestFocus();

					String epginf = GetString(epgbuffer, tagInf[1], "summary");
					String gnr = GetInt(epgbuffer, tagInf[1], "genre");
					// GetInt yields seconds as text, and a missing field gives "0", which parses
					// to epoch time 0.
					String strStart = getTime(Long.parseLong(GetInt(epgbuffer, tagInf[1], "start")));
					String strStop = getTime(Long.parseLong(GetInt(epgbuffer, tagInf[1], "stop")));
					String cName = GetString(epgbuffer, tagInf[1], "channelName");

					txtChName.setText(cName);
					txtTim.setText(strStart + " - " + strStop);
					txtGen.setText(Genre.tvhGenre(gnr));
					txtTitle.setText(tagInf[2]);
					txtInf.setText(epginf);
					String rec = GetString(epgbuffer, tagInf[1], "dvrState");
					// Only the "recording" state changes the buttons, showing cancel and hiding
					// both record buttons; other states keep the layout's visibility.
					switch (rec) {
						case "recording" :
							btnCancelRec.setVisibility(View.VISIBLE);
							btnARecord.setVisibility(View.INVISIBLE);
							btnRecord.setVisibility(View.INVISIBLE);
							break;
					}

					btnARecord.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.e("btnaRecord", tagInf[2]);
							// Each action button sends its request on its own thread, restarts the
							// idle countdown and triggers an immediate list refresh.
							CreateAutoRec(tagInf[2]);
							dialog.dismiss();
							resetTimer1();
							updateListEpg();
						}
					});

					btnRecord.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.e("btnRecord", tagInf[0]);
							CreateByEpisode(tagInf[0]);
							dialog.dismiss();
							resetTimer1();
							updateListEpg();
						}
					});

					btnClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.e("btnClose", "Close");
							dialog.dismiss();
						}
					});

					btnCancelRec.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.e("btnCancel", "Cancel");
							// Cancelling uses the dvr entry uuid in tagInf[3], not the event id.
							CancelRec(tagInf[3]);
							dialog.dismiss();
							resetTimer1();
							updateListEpg();
						}
					});
					dialog.show();
				}
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				TextView txtUrl = view.findViewById(R.id.itemUrl);
				TextView txtItem = view.findViewById(R.id.itemName);
				String url = txtUrl.getText().toString();
				String title = txtItem.getText().toString();
				Toasts.ShowPlayToast(getBaseContext(), title, 1);
				// The row id becomes the index that AutoPlayNext and AutoPlayPrev use into
				// listItems.
				selectedPosition = (int) id;
				Globals.CurrentPlaying = title.trim();
				// The idle timer stops so the screen saver cannot open over playback;
				// onActivityResult restarts it.
				stoptimer1();
				Intent nextScreen = new Intent(getBaseContext(), VideoPlay.class);
				nextScreen.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				nextScreen.putExtra("VURI", url);
				nextScreen.putExtra("VTITLE", title.trim());
				nextScreen.putExtra("VMODE", "TvHeadLive");
				startActivityForResult(nextScreen, VIDEO_FINISHED);
			}
		});
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		// startTimer1 replaces timer1 without cancelling it, so the timer is stopped here before
		// any branch restarts it.
		stoptimer1();
		if (request == SETTINGS_APPLIED) {
			startTimer1();
			return;
		}
		// A cancelled result from the screen saver also restarts the EPG refresh, which
		// StartScreenSaver had stopped.
		if (request == SCREEN_SAVER && result == RESULT_CANCELED) {
			startTimer1();
			startTimer2();
			return;
		}
		if (request == VIDEO_FINISHED && result == RESULT_ERROR) {
			startTimer1();
			return;
		}
		if (request == VIDEO_FINISHED && result == PLAY_PREV) {
			startTimer1();
			AutoPlayPrev();
			return;
		}
		if (request == VIDEO_FINISHED && result == PLAY_NEXT) {
			startTimer1();
			AutoPlayNext();
			return;
		}
		// Any other player result only restarts the idle timer; other combinations, such as a
		// screen saver result other than cancelled, leave both timers stopped.
		if (request == VIDEO_FINISHED) startTimer1();
	}

	private void AutoPlayNext() {
		// With listMax 5 and selectedPosition 4, pos is 5 and nothing plays, so playback ends at
		// the last row.
		int pos = selectedPosition + 1;
		if (pos < listMax) {
			selectedPosition = pos;
			Globals.CurrentPlaying = listItems[pos].name;
			runOnUiThread(new Runnable() {
				public void run() {
					listView.setSelection(selectedPosition);
					Toasts.ShowPlayToast(getBaseContext(), listItems[selectedPosition].name, 1);
				}
			});
			stoptimer1();
			Intent nextScreen = new Intent(getBaseContext(), VideoPlay.class);
			nextScreen.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			nextScreen.putExtra("VURI", listItems[selectedPosition].url);
			nextScreen.putExtra("VTITLE", listItems[selectedPosition].name);
			nextScreen.putExtra("VMODE", "TvHeadLive");
			startActivityForResult(nextScreen, VIDEO_FINISHED);
		}
	}

	private void AutoPlayPrev() {
		// From row 0, pos is -1 and nothing plays, so previous stops at the first row.
		int pos = selectedPosition - 1;
		if (pos > -1) {
			selectedPosition = pos;
			Globals.CurrentPlaying = listItems[pos].name;
			runOnUiThread(new Runnable() {
				public void run() {
					listView.setSelection(selectedPosition);
					Toasts.ShowPlayToast(getBaseContext(), listItems[selectedPosition].name, 1);
				}
			});
			stoptimer1();
			Intent nextScreen = new Intent(getBaseContext(), VideoPlay.class);
			nextScreen.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			nextScreen.putExtra("VURI", listItems[selectedPosition].url);
			nextScreen.putExtra("VTITLE", listItems[selectedPosition].name);
			nextScreen.putExtra("VMODE", "TvHeadLive");
			startActivityForResult(nextScreen, VIDEO_FINISHED);
		}
	}

	/**
	 * Null entries and placeholder channel names are skipped while the others keep their order.
	 */
	public ArrayList<String> filter(String[] entries) {
		ArrayList<String> results = new ArrayList<>();
		for (String entry : entries) {
			if (entry != null && !entry.contains( "{name-not-set}")) results.add(entry);
		}
		return results;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stoptimer1();
		stoptimer2();
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		stoptimer1();
		stoptimer2();
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
			finish();
			return false;
		}
		return super.onTouchEvent(event);
	}

	public void StartScreenSaver() {
		// Refresh stops while the screen saver is shown; this runs on the timer thread.
		stoptimer2();
		Intent i = new Intent(MediaSelectorTv.this, ScreenSaverActivity.class);
		startActivityForResult(i, SCREEN_SAVER);
	}

	/**
	 * Callers must stop any running timer1 first, because the field is overwritten and an older
	 * timer would keep running; resetTimer1 does this.
	 */
	public synchronized void startTimer1() {
		timer1 = new Timer();
		initializeTimerTask1();
		// The task fires 120 seconds after start; the 180 second period never applies because the
		// task stops the timer first.
		timer1.schedule(timerTask1, 120000, 180000);
	}

	public void initializeTimerTask1() {
		timerTask1 = new TimerTask() {
			public void run() {
				stoptimer1();
				StartScreenSaver();
			}
		};
	}

	public synchronized void stoptimer1() {
		if (timer1 != null) {
			timer1.purge();
			timer1.cancel();
			timer1 = null;
		}
	}

	public synchronized void resetTimer1() {
		stoptimer1();
		startTimer1();
	}

	public synchronized void startTimer2() {
		// Any running refresh timer is stopped first, so repeated calls never leave two timer2
		// instances. Once the screen is destroyed no refresh starts, not even from a load or
		// refresh thread still running then.
		if (isDestroyed()) return;
		stoptimer2();
		timer2 = new Timer();
		initializeTimerTask2();
		// The first run comes 30 seconds after start; the task stops its timer, and updateListEpg
		// schedules the next one, so each timer fires once.
		timer2.schedule(timerTask2, 30000, 30000);
	}

	public void initializeTimerTask2() {
		timerTask2 = new TimerTask() {
			public void run() {
				// updateListEpg restarts timer2 right after launching its network thread, so the
				// next refresh is 30 seconds after this one begins, not after it ends.
				stoptimer2();
				updateListEpg();
			}
		};
	}

	public synchronized void stoptimer2() {
		if (timer2 != null) {
			timer2.cancel();
			timer2.purge();
			timer2 = null;
		}
	}

	public void btnSettings_click(View view) {
		// The idle timer is paused while settings are open and restarted when the SETTINGS_APPLIED
		// result arrives.
		stoptimer1();
		Intent i = new Intent(this, SettingsActivity.class);
		startActivityForResult(i, SETTINGS_APPLIED);
	}

	public void ShowChanText(final String msg) {
		// Callers are worker threads, so the text is set on the UI thread; txtPath is assigned in
		// loadMediaList before the loader starts.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				txtPath.setText(msg);
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// D-pad up and down key releases restart the idle countdown and are consumed here.
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			resetTimer1();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			resetTimer1();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	// Scans the EPG grid response by plain string splitting; escaped quotes were replaced beforehand
	private String GetString(String json, String id, String name) {
		// Returns " " when the markers are absent, id or name is empty, nothing matches, or
		// splitting throws; for a chunk '7,"channelUuid":"abc","title":"News"' with id "abc" and
		// name "title" it returns "News", taking the first match.
		String rc = " ";
		try {
			if (json.contains("\"entries\":") && json.contains("\"eventId\":") && !id.isEmpty() && !name.isEmpty()) {
				String[] data = json.split("\"eventId\":");
				for (int t = 1; t < data.length; t++) {
					if (data[t].contains("\"channelUuid\":\"") && data[t].contains("\"" + name + "\":\"")) {
						String tmpid = data[t].split("\"channelUuid\":\"")[1].split("\"")[0];
						String tmp = data[t].split("\"" + name + "\":\"")[1].split("\"")[0];
						if (tmpid.equals(id)) {
							rc = tmp;
							break;
						}
					}
				}
			}
		} catch (Exception e) {Log.e("GetString", " " + e.getMessage());}
		return rc;
	}

	/**
	 * Reads an unquoted value up to the next ',"', e.g. '"start":1234,"stop"' gives "1234";
	 * returns "0" if nothing matches, and unlike GetString it does not reject an empty id.
	 */
	private String GetInt(String json, String id, String name) {
		String rc = "0";
			try {
				if (json.contains("\"entries\":") && json.contains("\"eventId\":")) {
					String[] data = json.split("\"eventId\":");
					for (int t = 1; t < data.length; t++) {
						if (data[t].contains("\"channelUuid\":\"") && data[t].contains("\"" + name + "\":")) {
							String tmpid = data[t].split("\"channelUuid\":\"")[1].split("\"")[0];
							String tmp = data[t].split("\"" + name + "\":")[1].split(",\"")[0];
							if (tmpid.equals(id)) {
								rc = tmp;
								break;
							}
						}
					}
				}
			} catch (Exception e) {Log.e("GetInt", " " + e.getMessage());}
		return rc;
	}

	/**
	 * Matches entries by trimmed channel name and returns "name - title", or just the trimmed
	 * name; an entry with channelName but no title throws, which ends the search with that
	 * default.
	 */
	private String GetEpgInfoByName (String json, String chName) {
		String rc = chName.trim();
		try {
			if (json.contains("\"entries\":") && json.contains("\"eventId\":") && !chName.isEmpty()) {
				String[] data = json.split("\"eventId\":");
				for (int t = 1; t < data.length; t++) {
					if (data[t].contains("\"channelName\":\"")) {
						String tmpName = data[t].split("\"channelName\":\"")[1].split("\"")[0];
						String tmpEpg = data[t].split("\"title\":\"")[1].split("\"")[0];
						if (tmpName.equals(chName.trim())) {
							rc = chName.trim() + " - " + tmpEpg;
							break;
						}
					}
				}
			}
		} catch (Exception e) {Log.e("GetEpgInfoByName", " " + e.getMessage());}
		return rc;
	}

	/**
	 * Same name match as GetEpgInfoByName, but returns only the title, defaulting to the channel
	 * name itself.
	 */
	private String GetEpgTitleByName (String json, String chName) {
		String rc = chName.trim();
		try {
			if (json.contains("\"entries\":") && json.contains("\"eventId\":") && !chName.isEmpty()) {
				String[] data = json.split("\"eventId\":");
				for (int t = 1; t < data.length; t++) {
					if (data[t].contains("\"channelName\":\"")) {
						String tmpName = data[t].split("\"channelName\":\"")[1].split("\"")[0];
						String tmpEpg = data[t].split("\"title\":\"")[1].split("\"")[0];
						if (tmpName.equals(chName.trim())) {
							rc = tmpEpg;
							break;
						}
					}
				}
			}
		} catch (Exception e) {Log.e("GetEpgTitleByName", " " + e.getMessage());}
		return rc;
	}

	/**
	 * Defaults to the channel name rather than a uuid, so later uuid lookups for an unmatched
	 * channel find nothing and give their own defaults.
	 */
	private String GetEpgUUidByName (String json, String chName) {
		String rc = chName.trim();
		try {
			if (json.contains("\"entries\":") && json.contains("\"eventId\":") && !chName.isEmpty()) {
				String[] data = json.split("\"eventId\":");
				for (int t = 1; t < data.length; t++) {
					if (data[t].contains("\"channelName\":\"")) {
						String tmpName = data[t].split("\"channelName\":\"")[1].split("\"")[0];
						String tmpuuid = data[t].split("\"channelUuid\":\"")[1].split("\"")[0];
						if (tmpName.equals(chName.trim())) {
							rc = tmpuuid;
							break;
						}
					}
				}
			}
		} catch (Exception e) {Log.e("GetEpgUUidByName", " " + e.getMessage());}
		return rc;
	}

	/**
	 * The eventId is the text between the split marker and the first ',"' of its chunk, e.g. "7";
	 * returns "0" when no chunk has the given channel uuid.
	 */
	private String GetEpgEventID (String json, String chId) {
		String rc = "0";
		try {
			if (json.contains("\"entries\":") && json.contains("\"eventId\":") && !chId.isEmpty()) {
				String[] data = json.split("\"eventId\":");
				for (int t = 1; t < data.length; t++) {
					if (data[t].contains("\"channelUuid\":\"")) {
						String tmpid = data[t].split("\"channelUuid\":\"")[1].split("\"")[0];
						String tmpEventId = data[t].split(",\"")[0];
						if (tmpid.equals(chId)) {
							rc = tmpEventId;
							break;
						}
					}
				}
			}
		} catch (Exception e) {Log.e("GetEpgEventID", " " + e.getMessage());}
		return rc;
	}

	/**
	 * Unlike the first load, rows are matched to grid entries by channel name, and the uuid found
	 * that way drives the event, dvr and recording lookups.
	 */
	private void updateListEpg() {
		Thread networkThread = new Thread(new Runnable() {
			@Override
			public void run() {
				epgbuffer = wSocket.GetHtmlDataTVH("POST", tvhhost, basicAuth, "/api/epg/events/grid", "start=0&limit=" + (channelCount + 1));
				epgbuffer = epgbuffer.replace("\\\"", "'");
				// Without an entries list the refresh stops and the rows keep their previous text.
				if (!epgbuffer.contains("\"entries\":")) return;
				for (int t = 0; t < listMax; t++) {
					String strChName;
					// The channel name is the text before the first " - ", undoing the title
					// suffix added by the loader.
					if (listItems[t].name.contains(" - ")) {
						strChName = listItems[t].name.split(" - ")[0].trim();
					} else {
						strChName = listItems[t].name.trim();
					}
					listItems[t].name = GetEpgInfoByName(epgbuffer, strChName);
					String strUid = GetEpgUUidByName(epgbuffer, strChName);
					String strEventId = GetEpgEventID(epgbuffer, strUid);
					String strDvrUid = GetString(epgbuffer, strUid, "dvrUuid");
					String rec = GetString(epgbuffer, strUid, "dvrState");
					if (rec.toLowerCase().equals("recording")) {
						listItems[t].recstate = View.VISIBLE;
					} else {
						listItems[t].recstate = View.INVISIBLE;
					}
					// The tag is rebuilt in the same four-part TVHEAD layout the long-click
					// handler splits.
					listItems[t].tag = strEventId + "TVHEAD" + strUid + "TVHEAD" + GetEpgTitleByName(epgbuffer, strChName) + "TVHEAD" + strDvrUid;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (tempSel == -1) tempSel = selectedPosition;
						// The adapter reads the modified listItems, so notifying it on the UI
						// thread redraws the new names and record marks.
						listAdapterObject.notifyDataSetChanged();
						Globals.CurrentPlaying = listItems[selectedPosition].name;
					}
				});
			}
		});
		networkThread.start();
		startTimer2();
	}

	/**
	 * An exchange sort by name ignoring case, in place and O(n squared); e.g. "b","A","c" becomes
	 * "A","b","c" after the first swap.
	 */
	private void sort(listItem[] arr) {
		for (int i = 0; i < arr.length-1; i++) {
			for (int j = i+1; j < arr.length; j++) {
				if (arr[i].name.compareToIgnoreCase(arr[j].name) > 0) {
					listItem tmp = arr[i];
					arr[i] = arr[j];
					arr[j] = tmp;
				}
			}
		}
	}

	private String getTime(long timeStamp){
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		// EPG times are in seconds, shown on the 24-hour clock.
		cal.setTimeInMillis(timeStamp * 1000);
		return DateFormat.format("HH:mm", cal).toString();
	}

	public void CreateAutoRec(final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The conf form field is URL-encoded JSON that enables a rule titled with the
					// programme name; a toast appears only for a 200 status and a uuid in the
					// body, and errors are swallowed.
					String jBody = "conf=%7B%22enabled%22%3A1%2C%22comment%22%3A%22Created%20from%20DG%20Media%22%2C%22title%22%3A%22" +
							URLEncoder.encode(name, "utf-8").replace("+", "%20") + "%22%7D"; // Spaces are sent as %20 instead of +
					String resp = wSocket.GetHtmlDataTVH("POST", tvhhost, basicAuth, "/api/dvr/autorec/create", jBody);
					if (resp.contains("HTTP/1.1 200 OK")) {
						if (resp.contains("{\"uuid\":\"")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toasts.ShowToast(context,"Auto Recording: " + name, 3000);
								}
							});
						}
					}
				} catch (Exception e) {}
			}
		}).start();
	}

	public void CreateBySeries(final String eventID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends the event id with an empty config_uuid; success needs a 200 status and a
				// uuid array in the body.
				String jBody = "event_id=" + eventID + "&config_uuid=";
				String resp = wSocket.GetHtmlDataTVH("POST", tvhhost, basicAuth, "/api/dvr/autorec/create_by_series", jBody);
				if (resp.contains("HTTP/1.1 200 OK")) {
					if (resp.contains("{\"uuid\":[\"")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toasts.ShowToast(context,"Recording series", 3000);
							}
						});
					}
				}
			}
		}).start();
	}

	public void CreateByEpisode(final String eventID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String jBody = "event_id=" + eventID + "&config_uuid=";
				// Same request shape as CreateBySeries, but schedules only the single event.
				String resp = wSocket.GetHtmlDataTVH("POST", tvhhost, basicAuth, "/api/dvr/entry/create_by_event", jBody);
				if (resp.contains("HTTP/1.1 200 OK")) {
					if (resp.contains("{\"uuid\":[\"")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toasts.ShowToast(context,"Recording started", 3000);
							}
						});
					}
				}
			}
		}).start();
	}

	public void StopRec(final String dvrUID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An empty uuid sends nothing; success is judged by the 200 status line alone.
				if (dvrUID.equals("")) return;
				String resp = wSocket.GetHtmlDataTVH("POST", tvhhost, basicAuth, "/api/dvr/entry/stop", "uuid=" + dvrUID);
				if (resp.contains("HTTP/1.1 200 OK")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toasts.ShowToast(context,"Recording stopped", 3000);
						}
					});
				}
			}
		}).start();
	}

	public void CancelRec(final String dvrUID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same checks as StopRec, but the entry is cancelled through the cancel endpoint.
				if (dvrUID.equals("")) return;
				String resp = wSocket.GetHtmlDataTVH("POST", tvhhost, basicAuth, "/api/dvr/entry/cancel", "uuid=" + dvrUID);
				if (resp.contains("HTTP/1.1 200 OK")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toasts.ShowToast(context,"Recording canceled", 3000);
						}
					});
				}
			}
		}).start();
	}

	public void DeleteAutoRec(final String dvrUID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (dvrUID.equals("")) return;
				// The uuid is sent as a URL-encoded JSON array holding one string.
				String resp = wSocket.GetHtmlDataTVH("POST", tvhhost, basicAuth, "/api/idnode/delete", "uuid=%5B%22" + dvrUID + "%22%5D");
				if (resp.contains("HTTP/1.1 200 OK")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toasts.ShowToast(context, "Auto Recording deleted", 3000);
						}
					});
				}
			}
		}).start();
	}

}
