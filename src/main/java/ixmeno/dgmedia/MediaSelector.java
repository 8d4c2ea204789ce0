/*
 * Lists one folder of an SMB share, keeping subfolders and files with known video or audio
 * extensions, and lets the user open a subfolder or play a file in AudioPlay or MediaPlay. A
 * background thread lists the folder, fills and sorts sFiles, attaches the adapter on the UI
 * thread, and closes the progress dialog through the handler. When a player returns,
 * onActivityResult moves selectedPosition through sFiles to play the previous, same or next file.
 * timer1 is an idle timer that opens IdleScreen; it is stopped before the player, folder, settings
 * and web screens open and is restarted on return. A long press searches the web for the file's
 * title and shows the IMDb links it finds in WebActivity.
 */
package ixmeno.dgmedia;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jcifs.Config;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * Each instance shows one folder; opening a subfolder stacks another instance on top, and closing
 * it returns to the parent folder.
 */
public class MediaSelector extends ListActivity {
	ListView listView;
	SmbFile dir;
	TextView txtPath;
	/**
	 * Rows of the current folder in sorted order; the autoplay methods index it with
	 * selectedPosition.
	 */
	sFile[] sFiles;
	/**
	 * Equals sFiles.length but is only set after the listing thread finishes, so until then it is
	 * 0 and AutoPlayNext and RetryPlay do nothing.
	 */
	int listMax;
	/**
	 * Set from the clicked row's id and then moved by AutoPlayNext and AutoPlayPrev, so it always
	 * points at the file that was last started.
	 */
	int selectedPosition;
	/**
	 * Looked up from the extension without its dot each time a file starts, e.g. ".mkv" is looked
	 * up as "mkv".
	 */
	String mimetype;
	/**
	 * The timer/timerTask pair belongs to startTimer; timer1/timerTask1 is the idle timer that
	 * opens the screen saver.
	 */
	Timer timer;
	TimerTask timerTask;
	Timer timer1;
	TimerTask timerTask1;
	ListAdapter listAdapterObject;

	/**
	 * VIDEO_FINISHED, SCREEN_SAVER and SETTINGS_APPLIED are request codes; PLAY_PREV, PLAY_RETRY,
	 * PLAY_NEXT and RESULT_ERROR are result codes that onActivityResult matches against what the
	 * player returns.
	 */
	int VIDEO_FINISHED = 180414;
	int PLAY_PREV = 3462;
	int PLAY_RETRY = 6234;
	int PLAY_NEXT = 2643;
	int RESULT_ERROR = 9999;
	int SCREEN_SAVER = 5198;
	int SETTINGS_APPLIED = 58109;
	String START_DIR = "DIR";

	ProgressDialog progress;
	/**
	 * Set to true while a press on the list is down and to false when it is released, by the
	 * list's touch listener.
	 */
	boolean NoScrollUpdate = false;



	/**
	 * The Handler is created with the activity on the main thread, so any message sent from a
	 * worker thread dismisses the dialog on the UI thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if (progress != null && progress.isShowing()) progress.dismiss();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// permitAll turns off StrictMode's main-thread checks, so the blocking jcifs calls made on
		// the UI thread (isDirectory, canRead) do not throw NetworkOnMainThreadException.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy.Builder vmBuilder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(vmBuilder.build());

		
		setContentView(R.layout.media_selector);

		// The listing thread closes this dialog by sending a message to the handler when it ends.
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.show();

		listView = getListView();
		listView.setTextFilterEnabled(true);

		Config.registerSmbURLHandler();

		startTimer1();

		loadMediaList();
	}

	/**
	 * Needs dir to be a readable folder before it lists anything or installs the list listeners;
	 * each failure returns early.
	 */
	private void loadMediaList() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String tmpDir = extras.getString(START_DIR);
			if (tmpDir != null) {
				try {
					SmbFile tmp = new SmbFile(tmpDir);
					// An existing path that is a file leaves dir null, and that case is handled
					// below.
					if (tmp.isDirectory()) dir = tmp;
				} catch (SmbAuthException s) {
					s.printStackTrace();
					Tools.ShowToast(MediaSelector.this, "Invalid username or password", 1);
					Intent i = new Intent(MediaSelector.this, SettingsActivity.class);
					startActivity(i);
					finish();
					return;
				} catch (SmbException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
		// Without a start directory that is one (none given, unreachable or a file) nothing can be
		// listed, so this screen closes.
		if (dir == null) {
			Tools.ShowToast(getBaseContext(), "Error reading server directory.", 1);
			finish();
			return;
		}
		txtPath = findViewById(R.id.txtPath);
		String displayPath = Tools.convertSmbFileToFile(dir.getPath());
		if (displayPath.isEmpty()) displayPath = dir.getName();
		txtPath.setText(displayPath.replace("smb://", "//"));

		try {
			// For an unreadable folder no listing runs; the only listener added closes the screen
			// on a secondary-button press in DeX mode.
			if (!dir.canRead()) {
				Tools.ShowToast(getBaseContext(), "Error reading server directory.", 1);
				listView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (Tools.IsDexMode(getBaseContext())) {
							if (event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
								stoptimertask();
								finish();
							}
						}
						return false;
					}
				});
				return;
			}
		} catch (SmbException e) {
			e.printStackTrace();
			Tools.ShowToast(getBaseContext(), "Error reading server directory.", 1);
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (Tools.IsDexMode(getBaseContext())) {
						if (event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
							stoptimertask();
							finish();
						}
					}
					return false;
				}
			});
			return;
		}


		// The network listing runs off the UI thread; only setAdapter is posted back to the UI
		// thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					ArrayList<SmbFile> myFiles = filter(dir.listFiles());
					sFiles = new sFile[myFiles.size()];
					for (int i = 0; i < myFiles.size(); i++) {
						sFiles[i] = new sFile();
						// jcifs names folders with a trailing separator, which is dropped from the
						// label, e.g. "Movies/" becomes "Movies"; name keeps the full path.
						if (myFiles.get(i).getName().endsWith("/") || myFiles.get(i).getName().endsWith("\\")) {
							sFiles[i].label = myFiles.get(i).getName().substring(0, myFiles.get(i).getName().length() - 1);
						} else {
							sFiles[i].label = myFiles.get(i).getName();
						}
						sFiles[i].name = myFiles.get(i).getPath();
						sFiles[i].lFile = myFiles.get(i);
						if (myFiles.get(i).isDirectory()) {
							sFiles[i].icon = getResources().getDrawable(R.drawable.ic_folder);
						} else {
							sFiles[i].icon = getResources().getDrawable(Tools.VideoIconID(myFiles.get(i).getName()));
						}
					}
					// Sorted before the list gets the array, so the rows show the order the
					// autoplay methods index.
					new Sorter().sort(sFiles);
					// The adapter is built on this thread, but it is attached to the list only
					// through runOnUiThread, because views may only be touched on the UI thread.
					listAdapterObject = new ListAdapter(getBaseContext(), sFiles);
					runOnUiThread(new Runnable() {
						public void run() {
							listView.setAdapter(listAdapterObject);
							listView.setTextFilterEnabled(true);
						}
					});

					// Set after the adapter has been posted; a player result that arrives before
					// this still sees 0.
					listMax = sFiles.length;
				} catch (SmbAuthException s) {
					s.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Tools.ShowToast(getBaseContext(), "Invalid username or password", 1);
						}
					});
					Intent i = new Intent(getBaseContext(), SettingsActivity.class);
					startActivity(i);
					finish();
				} catch (SmbException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Tools.ShowToast(getBaseContext(), "Error reading server directory.", 1);
						}
					});
				}
				// Runs after a successful listing and after either caught SMB error, so in those
				// cases the dialog is closed.
				handler.sendEmptyMessage(0);
			}
		}).start();


		// A secondary-button press goes back to the parent folder by finishing this screen.
		// Returning false lets the list still scroll and take clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
					stoptimertask();
					finish();
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) NoScrollUpdate = true;
				if (event.getAction() == MotionEvent.ACTION_UP) NoScrollUpdate = false;
				return false;
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

		});


		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				TextView tv = v.findViewById(R.id.label);
				try {
					// The text of the row's label view is parsed as an SMB URL to find the entry
					// it shows.
					SmbFile selFile = new SmbFile(tv.getText().toString());
					if (!selFile.isDirectory()) {
						String name = selFile.getName();
						// Drops the extension and turns the remaining dots into spaces, e.g.
						// "The.Movie.2010.mkv" becomes "The Movie 2010". filter lets only files
						// with an extension into the list, so lastIndexOf finds a dot.
						String searchQuery = name.replace(name.substring(name.lastIndexOf(".")), "").replace(".", " ");
						// The name is URL-encoded, and the " site:imdb.com" suffix limits the
						// search to IMDb pages.
						String imdbQuery = "https://www.google.com.au/search?q=" + Uri.encode(searchQuery) + " site:imdb.com";
						getWebData(imdbQuery);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (SmbException e) {
					e.printStackTrace();
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				TextView tv = view.findViewById(R.id.label);
				try {
					SmbFile selFile = new SmbFile(tv.getText().toString());
					if (!selFile.isDirectory()) {
						String path = selFile.getPath();
						// ext keeps its leading dot, e.g. ".mp4", so the same value can be removed
						// from the title shown in the toast.
						final String ext = path.substring(path.lastIndexOf("."));
						mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.replace(".", ""));
						if (!Tools.IsAudio(selFile.getName())) Tools.ShowPlayToast(getBaseContext(), selFile.getName().replace(ext, ""), 1);
						// The position the autoplay methods step from when the player reports
						// back.
						selectedPosition = (int) id;
						stoptimertask1();
						Intent intent;
						if (Tools.IsAudio(selFile.getName())){
							intent = new Intent(getBaseContext(), AudioPlay.class);
						} else {
							intent = new Intent(getBaseContext(), MediaPlay.class);
						}
						// NO_HISTORY keeps the player out of the back stack once it is left.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NO_HISTORY);
						// VURI is the full smb path, VTITLE the file name, and VMODE the fixed
						// source type.
						intent.putExtra("VURI", selFile.getPath());
						intent.putExtra("VTITLE", selFile.getName());
						intent.putExtra("VMODE", "SmbFiles");
						startActivityForResult(intent, VIDEO_FINISHED);
					} else {
						stoptimertask1();
						String path = selFile.getPath();
						// A subfolder opens as a new instance of this activity. It sends no
						// result, so onRestart restarts the idle timer when the user comes back.
						final Intent i = new Intent(MediaSelector.this, MediaSelector.class);
						i.putExtra(START_DIR, path);
						startActivity(i);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (SmbException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * The idle timer is stopped first so that the startTimer1 call in each matched case never
	 * leaves two Timers running. A SCREEN_SAVER result other than RESULT_CANCELED matches no case
	 * and leaves the timer stopped.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		stoptimertask1();
		if (requestCode == SETTINGS_APPLIED) {
			startTimer1();
			return;
		}

		if (requestCode == SCREEN_SAVER && resultCode == RESULT_CANCELED) {
			startTimer1();
			return;
		}

		if (requestCode == VIDEO_FINISHED && resultCode == PLAY_PREV) {
			// The timer is restarted before the next file is chosen; the autoplay method stops it
			// again if it starts a player.
			startTimer1();
			AutoPlayPrev();
			return;
		}

		if (requestCode == VIDEO_FINISHED && resultCode == PLAY_RETRY) {
			startTimer1();
			RetryPlay();
			return;
		}

		if (requestCode == VIDEO_FINISHED && resultCode == PLAY_NEXT) {
			startTimer1();
			AutoPlayNext();
			return;
		}

		if (requestCode == VIDEO_FINISHED && resultCode == RESULT_OK) {
			startTimer1();
			// A normal end moves on to the next file only if AUTOPLAY is on, and it is on by
			// default.
			if (Tools.GetSetting(getBaseContext(), "AUTOPLAY", true)) AutoPlayNext();
			return;
		}


		if (requestCode == VIDEO_FINISHED && resultCode == RESULT_ERROR) {
			startTimer1();
			return;
		}

		// Any other result for this request code, such as a cancel from the player or a return
		// from WebActivity, only restarts the idle timer.
		if (requestCode == VIDEO_FINISHED) {
			startTimer1();
			if (Tools.GetSetting(getBaseContext(), "USEEXT", false)) {
				Tools.GetSetting(getBaseContext(), "AUTOPLAY", true);
			}
			return;
		}

	}

	/**
	 * Walks forward from selectedPosition and skips folders. For example, with rows [folder,
	 * a.mp4, folder, b.mkv] and selectedPosition 1, it skips index 2 and plays index 3. From 3,
	 * the next index 4 reaches listMax and it returns without playing. A failing isDirectory
	 * raises SmbException, an IOException, which the catch at the end handles.
	 */
	private void AutoPlayNext() {
		try {
			int cPos = selectedPosition;
			// Skip directories until the next playable file
			do {
				if (++cPos >= listMax) return;
			} while (sFiles[cPos].lFile.isDirectory());

			selectedPosition = cPos;
			String path = sFiles[selectedPosition].lFile.getPath();
			final String ext = path.substring(path.lastIndexOf("."));
			mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.replace(".", ""));
			// Posted to the UI thread because this method also runs from the startTimer task on a
			// Timer thread.
			runOnUiThread(new Runnable() {
				public void run() {
					listView.setSelection(selectedPosition);
					if (!Tools.IsAudio(sFiles[selectedPosition].lFile.getName())) Tools.ShowPlayToast(getBaseContext(), sFiles[selectedPosition].lFile.getName().replace(ext, ""), 1);
				}
			});
			stoptimertask1();
			Intent intent;
			if (Tools.IsAudio(sFiles[selectedPosition].lFile.getName())) {
				intent = new Intent(getBaseContext(), AudioPlay.class);
			} else {
				intent = new Intent(getBaseContext(), MediaPlay.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("VURI", sFiles[selectedPosition].lFile.getPath());
			intent.putExtra("VTITLE", sFiles[selectedPosition].lFile.getName());
			intent.putExtra("VMODE", "SmbFiles");
			startActivityForResult(intent, VIDEO_FINISHED);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks back to index 0 and plays the nearest earlier file; if only folders lie before it,
	 * nothing happens.
	 */
	private void AutoPlayPrev() {
		try {
			// Walk back to the nearest earlier playable file
			for (int cPos = selectedPosition - 1; cPos > -1; cPos--) {
				if (!sFiles[cPos].lFile.isDirectory()) {
					selectedPosition = cPos;
					String path = sFiles[selectedPosition].lFile.getPath();
					final String ext = path.substring(path.lastIndexOf("."));
					mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.replace(".", ""));
					runOnUiThread(new Runnable() {
						public void run() {
							listView.setSelection(selectedPosition);
							if (!Tools.IsAudio(sFiles[selectedPosition].lFile.getName())) Tools.ShowPlayToast(getBaseContext(), sFiles[selectedPosition].lFile.getName().replace(ext, ""), 1);
						}
					});
					stoptimertask1();
					Intent intent;
					if (Tools.IsAudio(sFiles[selectedPosition].lFile.getName())) {
						intent = new Intent(getBaseContext(), AudioPlay.class);
					} else {
						intent = new Intent(getBaseContext(), MediaPlay.class);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra("VURI", sFiles[selectedPosition].lFile.getPath());
					intent.putExtra("VTITLE", sFiles[selectedPosition].lFile.getName());
					intent.putExtra("VMODE", "SmbFiles");
					startActivityForResult(intent, VIDEO_FINISHED);
					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the current entry again. The bounds check covers an empty list and the time before
	 * listMax is set.
	 */
	private void RetryPlay() {
		if (selectedPosition < 0 || selectedPosition >= listMax) return;
		String path = sFiles[selectedPosition].lFile.getPath();
		final String ext = path.substring(path.lastIndexOf("."));
		mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.replace(".", ""));
		runOnUiThread(new Runnable() {
			public void run() {
				listView.setSelection(selectedPosition);
				if (!Tools.IsAudio(sFiles[selectedPosition].lFile.getName())) Tools.ShowPlayToast(getBaseContext(), sFiles[selectedPosition].lFile.getName().replace(ext, ""), 1);
			}
		});
		stoptimertask1();
		Intent intent;
		if (Tools.IsAudio(sFiles[selectedPosition].lFile.getName())) {
			intent = new Intent(getBaseContext(), AudioPlay.class);
		} else {
			intent = new Intent(getBaseContext(), MediaPlay.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("VURI", sFiles[selectedPosition].lFile.getPath());
		intent.putExtra("VTITLE", sFiles[selectedPosition].lFile.getName());
		intent.putExtra("VMODE", "SmbFiles");
		startActivityForResult(intent, VIDEO_FINISHED);
	}

	/**
	 * Keeps folders other than System Volume Information, and drops folders whose names contain
	 * "$" unless SHOWHIDDEN is on. Files are kept by a case-insensitive extension match, e.g.
	 * "Clip.MKV" passes. An entry whose check throws SmbException is left out.
	 */
	public ArrayList<SmbFile> filter(SmbFile[] files) {
		ArrayList<SmbFile> filtered = new ArrayList<SmbFile>();
		for (SmbFile file : files) {
			try {
				if (file.isDirectory()) {
					if (!file.getName().contains("System Volume Information")) {
						if (!Tools.GetSetting(getBaseContext(), "SHOWHIDDEN", false)){
							if (!file.getName().contains("$")) filtered.add(file);
						} else {
							filtered.add(file);
						}
					}
				} else {
					if (file.getName().toLowerCase().endsWith(".mp4") || file.getName().toLowerCase().endsWith(".mkv") || file.getName().toLowerCase().endsWith(".avi") || file.getName().toLowerCase().endsWith(".divx") || file.getName().toLowerCase().endsWith(".vob") || file.getName().toLowerCase().endsWith(".mov") || file.getName().toLowerCase().endsWith(".flv") || file.getName().toLowerCase().endsWith(".webm") || file.getName().toLowerCase().endsWith(".wmv") || file.getName().toLowerCase().endsWith(".m4v") || file.getName().toLowerCase().endsWith(".mpg") || file.getName().toLowerCase().endsWith(".mpeg") || file.getName().toLowerCase().endsWith(".3gp") || file.getName().toLowerCase().endsWith(".3g2") || file.getName().toLowerCase().endsWith(".f4v") || file.getName().toLowerCase().endsWith(".m2ts") || file.getName().toLowerCase().endsWith(".ts") || file.getName().toLowerCase().endsWith(".qt") || file.getName().toLowerCase().endsWith(".mk3d") || file.getName().toLowerCase().endsWith(".rmvb") || file.getName().toLowerCase().endsWith(".flac") || file.getName().toLowerCase().endsWith(".m4a") || file.getName().toLowerCase().endsWith(".mp3") || file.getName().toLowerCase().endsWith(".ogg") || file.getName().toLowerCase().endsWith(".wav") || file.getName().toLowerCase().endsWith(".wma")) { filtered.add(file); }
				}
			} catch (SmbException e) {
				e.printStackTrace();
			}
		}
		return filtered;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stoptimertask();
		stoptimertask1();
		if ((progress != null) && (progress.isShowing())) progress.dismiss();
		finish();
	}

	@Override
	public void onBackPressed() {
		stoptimertask();
		stoptimertask1();
		super.onBackPressed();
		finish();
	}

	/**
	 * Back from a subfolder's list, which sends no result: the screen saver timer stopped when it
	 * opened starts again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		stoptimertask1();
		startTimer1();
	}

	/**
	 * A secondary-button press outside the list also closes this folder.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
			stoptimertask();
			finish();
			return false;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * One list row: label is the display name, name is the full smb path, icon is the folder icon
	 * or the type icon, and lFile is the entry used for playback.
	 */
	public class sFile {
		String label;
		String name;
		String sdir;
		Drawable icon;
		SmbFile lFile;
	}

	/**
	 * The first run comes after 1.5 s, but the task cancels its own timer, so AutoPlayNext runs
	 * only once per start.
	 */
	public void startTimer() {
		timer = new Timer();
		initializeTimerTask();
		timer.schedule(timerTask, 1500, 5000);
	}

	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			public void run() {
				stoptimertask();
				AutoPlayNext();
			}
		};
	}

	public void stoptimertask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void StartScreenSaver() {
		// This runs on timer1's thread. The SCREEN_SAVER result restarts the idle timer only on
		// RESULT_CANCELED.
		startActivityForResult((new Intent(MediaSelector.this, IdleScreen.class)), SCREEN_SAVER);
	}

	public void startTimer1() {
		timer1 = new Timer();
		initializeTimerTask1();
		// The task cancels timer1 on its first run, so each start opens the screen saver at most
		// once.
		timer1.schedule(timerTask1, 120000, 180000); //2- 3 minutes
	}

	public void initializeTimerTask1() {
		timerTask1 = new TimerTask() {
			public void run() {
				stoptimertask1();
				StartScreenSaver();
			}
		};
	}

	/**
	 * The field is set to null after cancel because a cancelled Timer cannot be scheduled again;
	 * this forces startTimer1 to create a new one, and repeat calls do nothing.
	 */
	public void stoptimertask1() {
		if (timer1 != null) {
			timer1.cancel();
			timer1 = null;
		}
	}

	/**
	 * The View parameter fits a layout onClick handler. The SETTINGS_APPLIED result restarts the
	 * idle timer.
	 */
	public void btnSettings_click(View v) {
		stoptimertask1();
		startActivityForResult((new Intent(MediaSelector.this, SettingsActivity.class)), SETTINGS_APPLIED);
	}

	// Builds a local page of IMDb links from the search results; falls back to the search URL itself
	private void getWebData(final String webURL) {
		// The dialog opened here is closed by loadWeb's handler message on every path.
		progress.setMessage("Loading...");
		progress.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL (webURL);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					// Sends its own User-Agent header with the request.
					urlConnection.setRequestProperty("User-Agent", "Dalvik/2.1.0 (Linux; U; Android 8.0.0)");
					if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String html = Tools.readStream(urlConnection.getInputStream());
						// Keeps only the text after the first results marker and splits it at each
						// anchor. It keeps anchors that link to imdb.com with role="heading" and
						// drops offsite redirect links.
						if (html.contains(">Search Results<") && html.contains("<a class=")) {
								html = html.split(">Search Results<")[1];
								String[] res = html.split("<a class=");
								String resHtml = "";
								for (int i = 0; i < res.length; i++) {
									String[] resultParts = res[i].split("</a>");
									if (resultParts[0].contains("href=\"https://www.imdb.com/") && resultParts[0].contains("role=\"heading\"") && !resultParts[0].contains(".imdb.com/offsite/")) {
										// Html.fromHtml unescapes entities in the href, such as
										// &amp;, and in the heading text, which is taken from
										// between the first ">" and the next "<".
										String searchResult = Html.fromHtml(resultParts[0].split("href=\"")[1].split("\"")[0]).toString();
										String title = Html.fromHtml(resultParts[0].split("role=\"heading\"")[1].split(">")[1].split("<")[0]).toString();
										// Backslashes and single quotes are escaped for the
										// single-quoted JavaScript string in onclick, and the
										// result is then HTML-encoded for the attribute.
										String jsResult = searchResult.replace("\\", "\\\\").replace("'", "\\'");
										resHtml = resHtml + "<hr size=1><font face=Arial size=3 color=#ffffff><b>&nbsp;" + TextUtils.htmlEncode(title) + "</b></font>";
										resHtml = resHtml + "<table width=\"100%\" border=\"0\" bgcolor=\"#111111\" onMouseover=\"changeto('#444444'); this.style.cursor='hand'\" onMouseout=\"changeback('#111111')\" onclick=\"location.href='" + TextUtils.htmlEncode(jsResult) + "'\">";
										resHtml = resHtml + "<tr><td width=\"100%\"><font face=Arial size=2 color=#ffffff>" + TextUtils.htmlEncode(searchResult) + "</td></tr></table>";
									}
								}
								// The page is the js_html string resource, then the rows, then a
								// closing tag. If no row matched, the search URL itself is opened
								// instead.
								if (!resHtml.isEmpty()) {
									String pageHtml = getResources().getString(R.string.js_html);
									pageHtml = pageHtml  + resHtml + "</html>";
									loadWeb(pageHtml);
								} else {
									loadWeb(webURL);
								}
						} else {
							loadWeb(webURL);
						}
					} else {
						loadWeb(webURL);
					}
				} catch (MalformedURLException e) {
					loadWeb(webURL);
				} catch (Exception e) {
					loadWeb(webURL);
				}
			}
		}).start();

	}

	/**
	 * Called from the worker thread. The "URL" extra carries either a whole HTML page or a plain
	 * URL, and WebActivity's return goes through onActivityResult under VIDEO_FINISHED.
	 */
	private void loadWeb(final String html) {
		handler.sendEmptyMessage(0);
		if (!html.isEmpty()) {
			stoptimertask1();
			Intent i = new Intent(MediaSelector.this, WebActivity.class);
			i.putExtra("URL", html);
			startActivityForResult(i, VIDEO_FINISHED);
		}
	}
}
