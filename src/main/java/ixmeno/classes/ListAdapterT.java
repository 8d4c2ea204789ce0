package ixmeno.classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import ixmeno.dgmedia.R;
import ixmeno.functions.Files;
import ixmeno.functions.Settings;
import ixmeno.functions.Uncategorised;

import wseemann.media.FFmpegMediaMetadataRetriever;

//класс адаптера
public class ListAdapterT extends BaseAdapter implements Filterable{
    private Context mContext;
    /**
     * Rows currently shown; after filtering this holds only the matches, a subset of
     * storedAdapterItems.
     */
    protected listItem[] itemsForAdapter;
    
    //конструктор
	public ListAdapterT(Context context, listItem[] items, Activity activity){
		mContext = context;
		mActivity = activity;
		itemsForAdapter = items;
	}
	
	@Override
	public int getCount(){
		return itemsForAdapter.length;
	}
	
	@Override
	public Object getItem(int position){
		return null;
	}

	@Override
	public long getItemId(int position){
		// The row's index in the full list, so a click on a filtered row finds the right item.
		return storedAdapterItems == null ? position : Arrays.asList(storedAdapterItems).indexOf(itemsForAdapter[position]);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; the holder kept as the view's
		// tag spares findViewById calls on reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_layout, null);
			holder = new ViewHolder();
			holder.itemName = convertView.findViewById(R.id.itemName);
			holder.itemUrl = convertView.findViewById(R.id.itemUrl);
			holder.itemTag = convertView.findViewById(R.id.itemTag);
			holder.icon = convertView.findViewById(R.id.logo);
			holder.recico = convertView.findViewById(R.id.recico);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.itemUrl.setText(itemsForAdapter[position].url);
		holder.itemTag.setText(itemsForAdapter[position].tag);
		holder.itemName.setText(itemsForAdapter[position].name);

		// The item's own icon goes in first, so a reused row doesn't keep the previous item's
		// picture while a thumbnail loads.
		holder.icon.setImageDrawable(itemsForAdapter[position].icon);
		// The icon remembers the item it was set for: a thumbnail that arrives after the row was
		// reused for another item is dropped.
		holder.icon.setTag(itemsForAdapter[position]);
		
		try {
		if(itemsForAdapter[position].url != null && !itemsForAdapter[position].url.isEmpty() && (itemsForAdapter[position].url.toLowerCase().startsWith("smb://")) && !Settings.GetSetting(mContext, "LOWMEM", false)) {
			final View rowView = convertView;
			final listItem item = itemsForAdapter[position];
			// превью видео с SMB загружается в фоновом потоке, с кэшем в cacheDir
			new Thread(new Runnable() { public void run() {
			try {
		// The extension test is case-insensitive; a non-video smb url falls through to posting the
		// plain icon.
		if (item.url.toLowerCase().endsWith(".avi") || item.url.toLowerCase().endsWith(".mkv") || item.url.toLowerCase().endsWith(".mp4") || item.url.toLowerCase().endsWith(".mov") || item.url.toLowerCase().endsWith(".mpg") || item.url.toLowerCase().endsWith(".mpeg") || item.url.toLowerCase().endsWith(".vob") || item.url.toLowerCase().endsWith(".divx") || item.url.toLowerCase().endsWith(".flv") || item.url.toLowerCase().endsWith(".webm") || item.url.toLowerCase().endsWith(".m4v") || item.url.toLowerCase().endsWith(".wmv")) {
			// The cache file is named by the md5 of the full url, so two rows with the same url
			// share one thumbnail file.
			String hash_key = Uncategorised.md5(item.url);
			String filePath = mContext.getCacheDir().getPath();
			File cacheFile = new File(filePath + "/" + hash_key);
			if(cacheFile.exists()) {
			final Bitmap bitmap = Files.loadBitmap(filePath + "/" + hash_key);
    	   
        	rowView.post(new Runnable(){@Override public void run(){

        		// UI changes go through rowView.post so they run on the view's own thread; the tag
        		// check skips the update if the row now shows another item.
        		if (holder.icon.getTag() == item) holder.icon.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
        	}});
			} else {
			FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
			try {
	    	// The smb url is appended to a loopback HTTP address on port 8098, so the frame is
	    	// read through that local port rather than straight over SMB.
	    	mmr.setDataSource("http://127.0.0.1:8098/" + item.url);
	    	
	    	final Bitmap b;
	    	// 5*1000000 is five seconds in microseconds; OPTION_CLOSEST_SYNC takes the nearest
	    	// sync frame, scaled to 128 by 128.
	    	b = mmr.getScaledFrameAtTime(5*1000000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC, 128, 128);
    	   
	    	if(b != null) {
        	rowView.post(new Runnable(){@Override public void run(){

        		if (holder.icon.getTag() == item) holder.icon.setImageDrawable(new BitmapDrawable(mContext.getResources(), b));
        	}});
        	// The frame is saved after posting it, so the next getView for this url reads the
        	// cache instead of decoding again.
        	Files.saveBitmap(b, filePath + "/" + hash_key);
	    	} else {
	    		rowView.post(new Runnable(){@Override public void run(){

	    			if (holder.icon.getTag() == item) holder.icon.setImageDrawable(item.icon);
	    	   	}});
	    	}
			} catch(IllegalArgumentException e) {
				rowView.post(new Runnable(){@Override public void run(){

				if (holder.icon.getTag() == item) holder.icon.setImageDrawable(item.icon);
				}});
    	   	} finally {
    	   		// Releasing in finally frees the retriever even when setDataSource or the frame
    	   		// grab throws.
    	   		mmr.release();
    	   	}
			} 
		} else {
			rowView.post(new Runnable(){@Override public void run(){
				if (holder.icon.getTag() == item) holder.icon.setImageDrawable(item.icon);
    	   	}});
		}
			} catch(Exception e) 
			{
			rowView.post(new Runnable(){@Override public void run(){
				if (holder.icon.getTag() == item) holder.icon.setImageDrawable(item.icon);
    	   	}});
			} }}).start();
		} else {
			holder.icon.setImageDrawable(itemsForAdapter[position].icon);
		}
		} catch(Exception e) {
			holder.icon.setImageDrawable(itemsForAdapter[position].icon);
		}

		// The recico view is hidden on every row.
		holder.recico.setVisibility(View.GONE);
		return convertView;
	}
	
	static class ViewHolder{
		TextView itemName;
		TextView itemUrl;
		TextView itemTag;
		ImageView icon;
		ImageView recico;
	}
	
	@Override
	public Filter getFilter() {
	    	return new Filter() {
				@Override
		        protected void publishResults(CharSequence constraint, FilterResults results) {
		        	// The matches become the shown rows, and notifyDataSetChanged makes the list
		        	// redraw with the new count.
		        	itemsForAdapter = (listItem[]) results.values; 
		            notifyDataSetChanged();
		            }
		        @Override
		        protected FilterResults performFiltering(CharSequence constraint) {

		            FilterResults results = new FilterResults();
		            // The first run saves the full list and every later run searches that saved
		            // list, so widening a query again finds items an earlier query hid.
		            if(storedAdapterItems == null) storedAdapterItems = itemsForAdapter;
		            // temp has room for every item to match; copyOf trims it to matchCount, e.g. 3
		            // matches out of 10 give a 3-element array.
		            listItem[] temp = new listItem[storedAdapterItems.length + 1];
		            int matchCount = 0;
		            // A null or empty query brings back the whole saved list.
		            if (constraint != null && constraint.length() != 0) {
		                constraint = constraint.toString().toLowerCase();
		                for (int i = 0; i < storedAdapterItems.length; i++) {
		                    listItem item = storedAdapterItems[i];
		 
		                    // Only the name is tested, as a lowercase substring: "bo" matches both
		                    // "Robot" and "BOX", while url and tag are ignored.
		                    if (item.name.toLowerCase().contains(constraint.toString())) {
		                        temp[matchCount] = item; matchCount++;
		                    }
		                }
		                listItem[] temp2 = Arrays.copyOf(temp, matchCount);
		                results.count = temp2.length;
		                results.values = temp2;
		            } else {
		                results.count = storedAdapterItems.length;
		                results.values = storedAdapterItems;
		            }
		 
		            return results;
		        }
		    };
	}
	
    /**
     * Stays null until the first filtering run; getItemId then uses the plain position.
     */
    private listItem[] storedAdapterItems; 
    private Activity mActivity; 
}
