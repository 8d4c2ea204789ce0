/*
 * Lists finished recordings from a TV server, plays them, deletes them and starts a screen saver
 * after a period without input. onCreate reads host and auth from the intent extras, starts the
 * inactivity timer and calls loadMediaList. loadMediaList fetches the recording grid on a worker
 * thread, cuts it into entries, sorts them and hands a ListAdapter to the list view on the UI
 * thread. Each entry is kept in files as one string of name, url, channel and date joined by
 * Globals.SPLTAG, and listItems is built from it; selectedPosition indexes both for play, next and
 * previous. onActivityResult restarts the timer after each child activity and may go on to the
 * next or previous recording.
 */
package ixmeno.dgmedia;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ixmeno.classes.ListAdapter;
import ixmeno.classes.listItem;
import ixmeno.constants.Globals;
import ixmeno.functions.GetIcon;
import ixmeno.functions.Settings;
import ixmeno.functions.Toasts;
import ixmeno.functions.wSocket;

/**
 * A ListActivity whose rows are the recordings: a click plays a row, and a long click offers
 * deletion when recording management is on in settings.
 */
public class MediaSelectorTvRec extends ListActivity{

	/**
	 * VIDEO_FINISHED, SCREEN_SAVER and SETTINGS_APPLIED are request codes for the child
	 * activities. PLAY_PREV, PLAY_NEXT and RESULT_ERROR are compared against the result code of a
	 * VIDEO_FINISHED request.
	 */
	int VIDEO_FINISHED = 180414;
	int PLAY_PREV = 3462;
	int PLAY_NEXT = 2643;
	int RESULT_ERROR = 9999;
	int SCREEN_SAVER = 5198;	
	int SETTINGS_APPLIED = 58109;
	
	
	/**
	 * Index of the row last played or long-clicked. It is set from the row id and moved by
	 * AutoPlayNext and AutoPlayPrev.
	 */
	int selectedPosition;
	/**
	 * Number of rows in listItems and the upper bound for AutoPlayNext; it stays 0 until a list
	 * loads.
	 */
	int listMax;		
	
	/**
	 * timer1 is null whenever the inactivity timer is stopped; startTimer1 replaces it and
	 * stoptimertask1 clears it.
	 */
	Timer timer1;
	TimerTask timerTask1;	
	ProgressDialog progress;
	
	Context mCtx;
	
	/**
	 * Raw server response. Escaped double quotes are turned into single quotes so the
	 * quote-delimited field parsing below does not end a value early at one of them.
	 */
	String recordBuffer;
	
	String tvhhost, basicAuth;
	
	ListView listView ;
	TextView txtPath;
    
    listItem [] listItems;
    
    /**
     * One SPLTAG-joined string per recording holding name, url, channel and formatted start time,
     * in that order. The row builders and the comparator read positions 0 to 3.
     */
    ArrayList<String> files;
    
    ListAdapter listAdapterObject;
    
    String currentTitle;
    

	/**
	 * True while a finger is down on the list; set and cleared by the touch listener.
	 */
	boolean NoScrollUpdate = false;

	// Dismisses the loading dialog once the list is populated
	Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	if (progress != null && progress.isShowing())
				progress.dismiss();
	    }
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_selector);
		
		mCtx = this;

		// The dialog is shown before loading starts. It is dismissed through handler once the
		// worker thread finishes, or in onDestroy.
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.show();
		
		listView = getListView();
		listView.setTextFilterEnabled(true);
		
		Bundle extras = getIntent().getExtras(); 
			
		// Without extras no host is known, so neither the timer nor the load is started.
		if(extras != null)
		{	
			basicAuth = extras.getString("AUTH");
			tvhhost = extras.getString("HOST");
			startTimer1();
			loadMediaList();
		}	
	}
	
	
	/**
	 * Starts the background fetch and then attaches the touch, long-click and click listeners at
	 * once, while the list fills in later from the worker thread.
	 */
	private void loadMediaList(){
		Bundle extras = getIntent().getExtras(); 
		if(extras == null)
		{
			finish();
			return;
		}
		
		txtPath = findViewById(R.id.txtPath);
		
    	// Lookup and Populate List
    	new Thread(new Runnable() 
    	{
    		public void run() 
    		{     
    			// The limit is large enough to ask the server for all finished entries in one
    			// page.
    			String postData = "start=0&limit=999999999";
    			recordBuffer = wSocket.GetHtmlDataTVH("POST", tvhhost, basicAuth,  "/api/dvr/entry/grid_finished", postData);
    			recordBuffer = recordBuffer.replace("\\\"", "'");
    			
    	    	// wSocket reports an unreachable network with this string in place of a response;
    	    	// the activity closes after the toast is queued.
    	    	if(recordBuffer.equals("ENETUNREACH"))
    			{
    				runOnUiThread(new Runnable() 
    				{ 
    		            public void run() 
    		            { 
    		            	Toasts.ShowToast(getBaseContext(), "Failed to connect to "+tvhhost, 3000);
    		            } 
    				}); 
    				finish();
    				return;  

    			}
    			
    			// Both markers must appear for the text to hold at least one entry. Splitting on
    			// the uuid key leaves a leading piece before the first entry, which the loop skips
    			// by starting at 1.
    			if (recordBuffer.contains("entries\":") && recordBuffer.contains("\"uuid\":\""))
        		{	            		

            		// Loads recordsBuffer Into An Array
        			String[] slPath;

                    String urlStr;
                    String channelName;
                    String itemName;
                    String timestamp;
                    
                	String[] recordArr = recordBuffer.split("\"uuid\":\"");
                	
                	// slPath has the same length as recordArr, so index 0 and the slots of failed
                	// entries stay null.
                	slPath = new String[recordArr.length];
                	
                	// Each entry has its own try. If one entry is missing a field, only that entry
                	// stays null and is dropped by filter().
                    for (int ii=1; ii < recordArr.length; ii++)
                    {
                	try{
                    		// Each text field is the text between its key and the next double
                    		// quote. start is numeric, so it ends at the next comma instead: for
                    		// "start":1600, the piece is 1600.
                    		urlStr = recordArr[ii].split("\"url\":\"")[1].split("\"")[0];
                  
                    		itemName = recordArr[ii].split("\"disp_title\":\"")[1].split("\"")[0];
                  
                    		channelName = recordArr[ii].split("\"channelname\":\"")[1].split("\"")[0];
                    		
                      		timestamp = recordArr[ii].split("\"start\":")[1].split(",")[0];
                          	// start is in seconds and getDate formats it. A non-numeric value
                          	// throws here, which drops the entry.
                          	timestamp = getDate(Long.parseLong(timestamp));
                		
	                   		slPath[ii]=itemName+Globals.SPLTAG+urlStr+Globals.SPLTAG+channelName+Globals.SPLTAG+timestamp;
                	}catch (Exception e){
                		Log.e("Exception", " " + e.getMessage());
                	}
                    }

                	// filter drops null slots and entries whose text contains {name-not-set}.
                	files = filter(slPath);
                    // The count is that of the recordings listed.
                    ShowChanText("Pvr: "+files.size()+" recordings");
                	
                    // The sort key is the name plus the date text turned from dd-MM-yyyy into
                    // yyyy-MM-dd, so recordings with the same name are in date order.
                    Collections.sort(files, new Comparator<String>() {
                		public int compare(String lhs, String rhs) {
                			String[] lName = null;
                			String[] rName = null;
                			
                			// Compare by name and date
                			if(lhs.contains(Globals.SPLTAG) && rhs.contains(Globals.SPLTAG))
                			{
            					lName = lhs.split(Globals.SPLTAG);
            					rName = rhs.split(Globals.SPLTAG);
                				if((lName.length >= 3) && (rName.length >= 3))
                				{
                					lhs = lName[0]+" "+lName[3].replaceAll("(\\d+)-(\\d+)-(\\d+)", "$3-$2-$1");
                					rhs = rName[0]+" "+rName[3].replaceAll("(\\d+)-(\\d+)-(\\d+)", "$3-$2-$1");
                				} 
                			}
                			return lhs.compareToIgnoreCase(rhs);
	                	}
	                });
                    
                	
                    // Rows are built after sorting, so index i in listItems matches index i in
                    // files and the row position.
                    listItems=new listItem[files.size()];
                    for (int ii=0; ii < files.size(); ii++)
                    {	
                    	if(files.get(ii) != null){
                    		String [] itemInfo = files.get(ii).split(Globals.SPLTAG);
                    		listItems[ii] = new listItem();
                    		listItems[ii].name = itemInfo[0] + " - " + itemInfo[3];
                    		listItems[ii].url  = itemInfo[1];
                    		// The icon is chosen from the channel name through GetIcon.
                    		listItems[ii].icon = getResources().getDrawable(GetIcon.TvRecIconID(itemInfo[2]));
                    		listItems[ii].tag  = itemInfo[3];
                    	}
	                }
                    
			    	 // The adapter is built on the worker thread but attached on the UI thread,
			    	 // since views may only be touched there.
			    	 listAdapterObject = new ListAdapter(getBaseContext(),listItems);
                    
		                    
				    runOnUiThread(new Runnable() { 
			            public void run() 
			            { 
					    	 listView.setAdapter(listAdapterObject); 
					    	 listView.setTextFilterEnabled(true);
			            } 
				    }); 
				    
				    // listMax takes the row count that AutoPlayNext checks against.
				    listMax = listItems.length;
				    
			    	// handler was created with the activity on the main thread, so this empty
			    	// message dismisses the loading dialog there.
			    	handler.sendEmptyMessage(0);
        		}
    			else
    			{
    				// A 401 closes the selector. Any other response without entries (such as an
    				// empty list) only logs and closes the loading dialog.
    				if(recordBuffer.startsWith("HTTP/1.1 401"))
    				{
    					Log.e("Unauthorized", recordBuffer);
    					runOnUiThread(new Runnable() 
    					{ 
    			            public void run() 
    			            { 
    			            	Toasts.ShowToast(getBaseContext(), "Unauthorized: Invalid user/pass", 3000);
    			            } 
    					});

    	            	finish();
    				}
    				else
    				{
    					Log.e("no content/channels", recordBuffer);
    					handler.sendEmptyMessage(0);
    				}
    			}
    		}
    	}).start();
    	
	    // Any touch on the list counts as activity and restarts the inactivity timer. Returning
	    // false leaves scrolling and clicks to the list itself.
	    listView.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent motion) 
		    {
		        // The secondary mouse button closes the selector, the same rule onTouchEvent
		        // applies.
		        if (motion.getAction() == MotionEvent.ACTION_DOWN && motion.getButtonState() == MotionEvent.BUTTON_SECONDARY)
		        	finish();
		        
		        if (motion.getAction() == MotionEvent.ACTION_DOWN)
				{
		        	NoScrollUpdate = true;
		        	resetTimer1();
				}
		        if (motion.getAction() == MotionEvent.ACTION_UP)
		        {
		        	NoScrollUpdate = false;
		        }
		        
		        return false;
		    }
		 });
    	
	    // A long click opens a confirm dialog. Delete sends the removal request in the background
	    // and rebuilds the list locally at once, without waiting for the server's answer.
	    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Recording management must be enabled
				if(!Settings.GetSetting(getBaseContext(), "ARECMNG", false))
				{
					// Returning true consumes the long click, so no normal click follows it.
					return true;
				}
				
				
				// The url and name are read back from the row's itemUrl and itemName views.
				TextView txtUrl = view.findViewById(R.id.itemUrl);
				TextView txtItem = view.findViewById(R.id.itemName);
				final String tvUrl = txtUrl.getText().toString();
				final String tvName = txtItem.getText().toString();

				final Dialog dialog = new Dialog(mCtx);
				
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.arec_dialog);
				dialog.setTitle(tvName);
						 
				TextView txtTitle = dialog.findViewById(R.id.txtTitle);
				TextView txtName = dialog.findViewById(R.id.txtName);
			 
				Button btnCancel = dialog.findViewById(R.id.btncancel);
				Button btnDelete = dialog.findViewById(R.id.btndelete);
				
				// selectedPosition is set from the row id, and Delete removes that index from
				// files.
				selectedPosition = (int) id;
				
				txtTitle.setText("Delete Recording?");
				txtName.setText(tvName);
				
				btnCancel.requestFocus();
				btnCancel.setOnClickListener(new View.OnClickListener() 
				{ 
				      public void onClick(View v) { dialog.dismiss(); } 
				});

				btnDelete.setOnClickListener(new View.OnClickListener() 
				{ 
				      public void onClick(View v) 
				      {   
				    	  Log.e("btnDelete", tvName+'\n'+tvUrl.replace("dvrfile/", ""));
				    	  // The stored url carries a dvrfile/ prefix. What remains after removing
				    	  // it is sent as the recording's uuid.
				    	  DeleteRecording(tvName, tvUrl.replace("dvrfile/", ""));
				    	  dialog.dismiss(); 
				    	  
				          files.remove(selectedPosition);
				          
	                      listItems=null;
	                      listItems=new listItem[files.size()];
	                      ShowChanText("Pvr: "+files.size()+" recordings");
	                      
	                      for (int ii=0; ii < files.size(); ii++)
	                      {
          			    	if(files.get(ii) != null){
          			    		String [] itemInfo = files.get(ii).split(Globals.SPLTAG);
          			    		listItems[ii] = new listItem();
          			    		listItems[ii].name = itemInfo[0] + " - " + itemInfo[3];
	          			    	listItems[ii].url  = itemInfo[1];
	          			    	listItems[ii].icon = getResources().getDrawable(GetIcon.TvRecIconID(itemInfo[2]));
	          			    	listItems[ii].tag  = itemInfo[3];
	                      	}
	                      }
	                      
	                      Collections.sort(files, new Comparator<String>() {
                      			public int compare(String lhs, String rhs) {
                      				String[] lName = null;
                      				String[] rName = null;
	                      			// Compare by name and date
	                      			if(lhs.contains(Globals.SPLTAG) && rhs.contains(Globals.SPLTAG))
	                      			{
	                  					lName = lhs.split(Globals.SPLTAG);
	                  					rName = rhs.split(Globals.SPLTAG);
	                      				if((lName.length >= 3) && (rName.length >= 3))
	                      				{
	                      					lhs = lName[0]+" "+lName[3].replaceAll("(\\d+)-(\\d+)-(\\d+)", "$3-$2-$1");
	                      					rhs = rName[0]+" "+rName[3].replaceAll("(\\d+)-(\\d+)-(\\d+)", "$3-$2-$1");
	                      				}
	                          		}
	                                return lhs.compareToIgnoreCase(rhs);
		                		}
			                });
                            
       					    // The rebuilt array gets a new adapter, so the list and listMax both
       					    // shrink by one row.
       					    listAdapterObject = new ListAdapter(getBaseContext(),listItems);
	           			   	listView.setAdapter(listAdapterObject);
	           			   	listAdapterObject.notifyDataSetChanged();
	           			   	
	           			   	listMax = listItems.length;
				      } 
				}); 
			 
					dialog.show();
			 
				return true;
			}
			
		});
    	
	  //*Click Event*************************************************************************************************************
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 // Playing stops the inactivity timer so the screen saver cannot start during
			 // playback; onActivityResult restarts it.
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			 {
				TextView txtUrl = view.findViewById(R.id.itemUrl);
				TextView txtItem = view.findViewById(R.id.itemName);
				String itemUrl = txtUrl.getText().toString();
				String itemName = txtItem.getText().toString();
				
				Toasts.ShowPlayToast(getBaseContext(), itemName, 1);
				
				selectedPosition = (int) id;

				stoptimertask1();

				currentTitle = itemName;
			    	
				PlayRecording(itemUrl);
			}

	    });
    }	
	    
	    /**
	     * Every result first stops the timer. Each branch that returns starts it again, while a
	     * screen saver result other than cancel, or any other request code, leaves it stopped.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			stoptimertask1();
			
			if (requestCode == SETTINGS_APPLIED)
			{
				startTimer1();
				
				return;
			}
			
			if (requestCode == SCREEN_SAVER && resultCode == RESULT_CANCELED)
			{
				startTimer1();
				return;
			}
			
			if (requestCode == VIDEO_FINISHED && resultCode == RESULT_ERROR)
			{
				startTimer1();
				return;
			}
			
			if (requestCode == VIDEO_FINISHED && resultCode == PLAY_PREV)
			{
				startTimer1();
				AutoPlayPrev();
				return;
			}
			
			if (requestCode == VIDEO_FINISHED && resultCode == PLAY_NEXT)
			{
				startTimer1();
				AutoPlayNext();
				return;
			}
			
			
			// A normal end goes on to the next recording only if the AUTOPLAY setting is on, which
			// is the default.
			if (requestCode == VIDEO_FINISHED && resultCode == Activity.RESULT_OK)
			{
				startTimer1();
				if(Settings.GetSetting(getBaseContext(), "AUTOPLAY", true))
				{
					AutoPlayNext();
					return;
				}
				return;
			}

			if (requestCode == VIDEO_FINISHED)
			{
				startTimer1();
				return;
			}
		}
	    
	
	    /**
	     * Moves one row down and plays it; at the last row nothing happens. With listMax 5 and
	     * selectedPosition 4, 5 < 5 fails and the method returns.
	     */
	    private void AutoPlayNext()
	    {
	    	// Get Next Text
			if((selectedPosition + 1)<listMax)
			{
				selectedPosition = selectedPosition + 1;
			}	
			else
			{
				return;
			}
				
			// The list selection follows the played row, so the list scrolls to it.
			runOnUiThread(new Runnable() { 
	            public void run() 
	            {
	            	listView.setSelection(selectedPosition);
	            	Toasts.ShowPlayToast(getBaseContext(), listItems[selectedPosition].name, 1);
	            } 
		    }); 
		   
			// The timer started in onActivityResult is stopped again before playback.
			stoptimertask1();
			
			// play video
			currentTitle = listItems[selectedPosition].name;
			
			PlayRecording(listItems[selectedPosition].url);
	    }
	    
	    
	    /**
	     * Mirrors AutoPlayNext. minBound -1 keeps the index at 0 or above, so from row 0 nothing
	     * plays.
	     */
	    private void AutoPlayPrev()
	    {
	    	int minBound = -1;
	    	
			// Get Previous Text
			if(selectedPosition-1 > minBound)
			{
				selectedPosition = selectedPosition -1;
			}	
			else
			{
				return;
			}
			
			runOnUiThread(new Runnable() { 
	            public void run() 
	            {			
	            	listView.setSelection(selectedPosition);
	            	Toasts.ShowPlayToast(getBaseContext(), listItems[selectedPosition].name, 1);
	            } 
		    }); 
		   
			stoptimertask1();
			
			// play video
			currentTitle = listItems[selectedPosition].name;
			PlayRecording(listItems[selectedPosition].url);
		}
		
	  	/**
	  	 * Returns a new list of the non-null inputs in their order, leaving out any containing
	  	 * {name-not-set}; an empty input gives an empty list.
	  	 */
	  	public ArrayList<String> filter(String[] input) 
		{
			ArrayList<String> only= new ArrayList<String>();
			
	    	for (int i = 0; i < input.length; i++)
	    	{
	        	if (input[i]!=null)
	        	{
	        		if(!input[i].contains("{name-not-set}"))
	        		{
	        			only.add(input[i]);
	        		}
	        	}
	    	}
	    	return only;
		}
		
		
	    /**
	     * Stopping the timer keeps its task from starting the screen saver after the activity is
	     * gone.
	     */
	    @Override
	    protected void onDestroy()
	    {
		super.onDestroy();
		stoptimertask1();
		if (progress != null && progress.isShowing())
			progress.dismiss();
		finish();
	    }
	

		/**
		 * The timer is stopped before leaving so the screen saver does not start afterwards.
		 */
		@Override
		public void onBackPressed()
		{
		    stoptimertask1();
		    super.onBackPressed();
		    finish();
		}
		
		@Override
	    public boolean onTouchEvent(MotionEvent event)
		{
			// Right mouse button closes the selector
			if(event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY)
			{
				finish();
				return false;
			}
					
	        return super.onTouchEvent(event);
	    }
		
		/**
		 * The screen saver is started for a result so that a cancel from it restarts the timer in
		 * onActivityResult.
		 */
		public void StartScreenSaver()
	    {
	    	Intent screenSaver = new Intent(this, ScreenSaverActivity.class);
			startActivityForResult(screenSaver , SCREEN_SAVER);
	    }
		
		/**
		 * Each call makes a new Timer and task; onActivityResult and resetTimer1 stop the previous
		 * one first.
		 */
		public synchronized void startTimer1() 
		{ 
			timer1 = new Timer();
		  
			initializeTimerTask1();
		  
			// Update timer wait time (milliseconds)
		  	//  60000 = 1 minute
		  	// 300000 = 5 minutes
			timer1.schedule(timerTask1, 120000, 180000);
		}
		
		public void initializeTimerTask1() 
		{
			// run executes on the timer's own thread. It clears the timer before starting the
			// screen saver, so the task fires once.
			timerTask1 = new TimerTask() 
			{
				public void run() 
				{
			    	// Start the screen saver after inactivity
					stoptimertask1();
					StartScreenSaver();
				}
			};
		}
		
		
		/**
		 * With no timer this does nothing. cancel discards the scheduled task and purge drops it
		 * from the timer's queue.
		 */
		public synchronized void stoptimertask1() 
		{
			// stop the timer, if it's not already null 
			if (timer1 != null)
			{
				timer1.cancel();
				timer1.purge();
				timer1 = null;
			}
		}
		
		
		/**
		 * Restarting pushes the screen saver back to two minutes after the latest input.
		 */
		public synchronized void resetTimer1()
		{
			stoptimertask1();
			startTimer1();
		}
		
		/**
		 * The timer stays stopped while settings is open and restarts in onActivityResult under
		 * SETTINGS_APPLIED.
		 */
		public void btnSettings_click(View v)
		{
			stoptimertask1();
			
			Intent settings= new Intent(this, SettingsActivity.class);
			startActivityForResult(settings , SETTINGS_APPLIED );
		}
		
	    /**
	     * Can be called from the worker thread because the text is set on the UI thread. txtPath
	     * must already be found, which loadMediaList does before its thread starts.
	     */
	    public void ShowChanText(final String msg)
	    {
			runOnUiThread(new Runnable() { 
		        public void run() 
		        {		        			        	
		        	txtPath.setText(msg);
		        } 
			}); 			
	    }
	 
		@Override
	    public boolean onKeyUp(int keyCode, KeyEvent msg) 
		{
	        // Only D-pad down and up count as activity, and they are consumed here.
	        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
	        {		
	        	resetTimer1();
	            return true;
	        }
	        
	        if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
	        {
	        	resetTimer1();
	            return true;
	        }
	        
			return super.onKeyUp(keyCode, msg);
	    }
		
		
		/**
		 * Builds the stream address from the host, the fixed port 9981 and the recording's
		 * relative url, then starts the player for a result under VIDEO_FINISHED. currentTitle
		 * must be set before calling.
		 */
		private void PlayRecording(String url)
		{
    		Intent vPlay = new Intent(getBaseContext(), VideoPlay.class);
    		// NO_HISTORY keeps the player out of the back stack once it is left.
    		vPlay.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION );
    		
    		vPlay.putExtra("VURI", "http://"+tvhhost+":"+"9981"+"/"+url);
			vPlay.putExtra("VTITLE", currentTitle);
			vPlay.putExtra("VMODE", "TvHeadRec");
			startActivityForResult(vPlay, VIDEO_FINISHED);
		}

		/**
		 * Takes seconds since the epoch; multiplying by 1000 gives Calendar the milliseconds it
		 * expects, and the device's default time zone applies.
		 */
		private String getDate(long l) {
		    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		    cal.setTimeInMillis(l * 1000);
		    // "HH" is the 24-hour clock, so morning and evening times differ.
		    return DateFormat.format("dd-MM-yyyy HH:mm", cal).toString();

		}
		
		private void DeleteRecording(final String recFileName, final String recFileUUID)
	    {
	    	new Thread(new Runnable() 
	    	{
	    		public void run() 
	    		{                        		
        			// The body is the form field uuid holding a percent-encoded JSON array with
        			// the single uuid.
        			String postData = "uuid=%5B%22"+recFileUUID+"%22%5D";
	    	    	String resp = wSocket.GetHtmlDataTVH("POST", tvhhost, basicAuth,  "/api/dvr/entry/remove", postData);
    				// A confirmation is shown on a 200 response, and a failure is reported too.
    				if(resp.contains("HTTP/1.1 200 OK"))
    	            {
    	            	runOnUiThread(new Runnable() 
    	            	{ 
    	                    public void run() 
    	                    { 
    	                    	Toasts.ShowToast(getBaseContext(), recFileName+" deleted.", 3000);
    	                    } 
    	            	}); 
    	            }
    				else
    				{
    	            	runOnUiThread(new Runnable() 
    	            	{ 
    	                    public void run() 
    	                    { 
    	                    	Toasts.ShowToast(getBaseContext(), recFileName+" not deleted.", 3000);
    	                    } 
    	            	}); 
    				}
    			}
    		}).start();
		}
}
