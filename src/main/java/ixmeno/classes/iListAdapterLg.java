package ixmeno.classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import ixmeno.dgmedia.R;
import ixmeno.functions.Files;
import ixmeno.functions.Settings;
import ixmeno.functions.Uncategorised;

public class iListAdapterLg extends BaseAdapter implements Filterable {
    /**
     * Only read on the UI thread, to turn a tag into a drawable id through the activity's
     * resources and package name.
     */
    private Activity mActivity;
    /**
     * The array the list displays; starts as the constructor argument and is swapped by
     * publishResults.
     */
    private listItem[] itemsForAdapter;
    /**
     * Null until the first filter run, then the fixed full list that every later search scans,
     * even after the shown array has shrunk.
     */
    private listItem[] storedAdapterItems;
    /**
     * Source of the inflater, the LOWMEM setting, the cache directory path and the resources for
     * drawables.
     */
    private Context mContext;

    /**
     * Holds a row's looked-up views; kept on the row view's tag so recycled rows reuse them.
     */
    static class ViewHolder {
        ImageView icon;
        TextView itemName, itemUrl, itemTag;
        ImageView recico;
    }

    /**
     * The array is stored by reference; nothing is filtered until the filter from getFilter runs.
     */
    public iListAdapterLg(Context pContext, listItem[] items, Activity pActivity) {
        mContext = pContext;
        mActivity = pActivity;
        itemsForAdapter = items;
    }

    /**
     * Size of the shown array, so the count follows each filter result.
     */
    @Override
    public int getCount() {
        return itemsForAdapter.length;
    }

    /**
     * Returns null for every position; the row data lives only in this adapter's own arrays.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0, filtered or not, so the id cannot tell rows apart or map them back
     * to the full list.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Called for every visible row, new or recycled; all fields are written again because a
     * recycled view still shows its last item.
     */
    @Override
    public View getView(final int position, View ConvertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (ConvertView == null) {
            // Inflated without a parent view; the list attaches the returned row itself.
            ConvertView = inflater.inflate(R.layout.list_layoutlg, null);

            viewHolder = new ViewHolder();

            viewHolder.itemName = ConvertView.findViewById(R.id.itemName);
            viewHolder.itemUrl = ConvertView.findViewById(R.id.itemUrl);
            viewHolder.itemTag = ConvertView.findViewById(R.id.itemTag);
            viewHolder.icon = ConvertView.findViewById(R.id.logo);
            viewHolder.recico = ConvertView.findViewById(R.id.recico);

            // The row view's tag carries the holder; the icon view's tag, set below, carries the
            // current item.
            ConvertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) ConvertView.getTag();
        }

        viewHolder.itemUrl.setText(itemsForAdapter[position].url);
        viewHolder.itemTag.setText(itemsForAdapter[position].tag);
        viewHolder.itemName.setText(itemsForAdapter[position].name);
        // The icon remembers the item it was set for: an icon thread's result that arrives after
        // the row was reused for another item is dropped.
        final listItem item = itemsForAdapter[position];
        viewHolder.icon.setTag(item);

        try {
            if (itemsForAdapter[position].extra1 != null && !itemsForAdapter[position].extra1.isEmpty() && itemsForAdapter[position].extra1.startsWith("smb://") && !Settings.GetSetting(mContext, "LOWMEM", false)) {
                // Final aliases captured by the background and UI Runnables.
                final View tempConvertView = ConvertView;
                final ViewHolder viewHolder2 = viewHolder;
                // SMB items: use a cached thumbnail keyed by the md5 of the url, if present
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String md5s = Uncategorised.md5(item.url);
                            String LocalPath = mContext.getCacheDir().getPath() + "/" + md5s;
                            final File fres = new File(LocalPath);
                            // Only an existing regular file counts; this branch reads thumbnails
                            // but never writes them.
                            if (fres.exists() && !fres.isDirectory()) {
                                Bitmap bit_map = Files.loadBitmap(LocalPath);
                                // Forced to 128 by 128 pixels without filtering, whatever the
                                // source shape.
                                final Bitmap bit_mapres = Bitmap.createScaledBitmap(bit_map, 128, 128, false);
                                // The view is touched only inside post, on the UI thread.
                                tempConvertView.post(new Runnable() {
                                    public void run() {
                                        BitmapDrawable bit_map = new BitmapDrawable(mContext.getResources(), bit_mapres);
                                        if (viewHolder2.icon.getTag() == item) viewHolder2.icon.setImageDrawable(bit_map);
                                    }
                                });
                            } else {
                                tempConvertView.post(new Runnable() {
                                    public void run() {
                                        if (viewHolder2.icon.getTag() == item) viewHolder2.icon.setImageDrawable(item.icon);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception in loading or scaling shows the item's icon instead.
                            tempConvertView.post(new Runnable() {
                                public void run() {
                                    if (viewHolder2.icon.getTag() == item) viewHolder2.icon.setImageDrawable(item.icon);
                                }
                            });
                        }
                    }
                });
                // One unpooled thread per getView call; several can run for one row, and results
                // for an item the row no longer shows are ignored.
                thread.start();
            } else if (itemsForAdapter[position].tag != null && !itemsForAdapter[position].tag.isEmpty() && !itemsForAdapter[position].tag.equals("null") && !itemsForAdapter[position].tag.equals(" ") && !Settings.GetSetting(mContext, "LOWMEM", false)) {
                final View tempConvertView = ConvertView;
                final ViewHolder viewHolder2 = viewHolder;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // startsWith means "https" and "ftps" tags also count as remote.
                            if (item.tag.startsWith("http") || item.tag.startsWith("ftp")) {
                                // remote logo: load from cache or download and cache it
                                String md5s = Uncategorised.md5(item.tag);
                                String LocalPath = mContext.getCacheDir().getPath();
                                final Bitmap bit_mapres;
                                File f = new File(LocalPath + "/" + md5s);


                                // An existing cache file skips the network entirely, however old
                                // it is.
                                if (f.exists()) {
                                    Bitmap bit_map = Files.loadBitmap(LocalPath + "/" + md5s);
                                    bit_mapres = Bitmap.createScaledBitmap(bit_map, 128, 128, false);
                                } else {
                                    Bitmap bit_map = null;

                                    // A malformed URL throws here and ends in the item-icon
                                    // fallback below.
                                    URL url = new URL(item.tag);

                                    URLConnection connection = url.openConnection();
                                    // decodeStream returns null for data it cannot decode; that
                                    // null then fails in saveBitmap or createScaledBitmap, and the
                                    // catch below falls back to the item icon. The stream is closed
                                    // once read, or on a failure.
                                    try (InputStream istream = connection.getInputStream()) {
                                        bit_map = BitmapFactory.decodeStream(istream);
                                    }

                                    // Saved at full size; only the copy shown is scaled.
                                    Files.saveBitmap(bit_map, LocalPath + "/" + md5s);
                                    bit_mapres = Bitmap.createScaledBitmap(bit_map, 128, 128, false);
                                }
                                tempConvertView.post(new Runnable() {
                                    public void run() {
                                        BitmapDrawable bit_map = new BitmapDrawable(mContext.getResources(), bit_mapres);
                                        if (viewHolder2.icon.getTag() == item) viewHolder2.icon.setImageDrawable(bit_map);
                                    }
                                });
                            } else {
                                // otherwise the tag names a drawable resource
                                tempConvertView.post(new Runnable() {
                                    public void run() {
                                        // Resolved on the UI thread; getIdentifier yields 0 if the
                                        // package has no drawable with that name.
                                        int id = mActivity.getResources().getIdentifier(item.tag, "drawable", mActivity.getPackageName());
                                        if (viewHolder2.icon.getTag() == item) viewHolder2.icon.setImageResource(id);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            tempConvertView.post(new Runnable() {
                                public void run() {
                                    if (viewHolder2.icon.getTag() == item) viewHolder2.icon.setImageDrawable(item.icon);
                                }
                            });
                        }
                    }
                });
                thread.start();
            } else {
                // Without an smb extra1 or a usable tag, or with LOWMEM on, the row shows its own
                // icon synchronously.
                viewHolder.icon.setImageDrawable(itemsForAdapter[position].icon);
            }
        } catch (Exception e) {
            // Any exception while testing the conditions also falls back to the item's icon.
            viewHolder.icon.setImageDrawable(itemsForAdapter[position].icon);
        }
        // recico is always hidden in rows built by this adapter.
        viewHolder.recico.setVisibility(View.GONE);

        return ConvertView;

    }

    /**
     * A new Filter per call; all share the adapter's arrays, so their searches see the same full
     * list.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs off the UI thread and only reads the arrays; the shown array changes in
            // publishResults.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                // The array shown at the first run becomes the full list from then on.
                if (storedAdapterItems == null) storedAdapterItems = itemsForAdapter;
                // Sized one past the full list, then cut to the number of matches.
                listItem[] results = new listItem[storedAdapterItems.length + 1];
                if (constraint != null && constraint.length() != 0) {
                    // Case-insensitive substring match on name only; names must be non-null.
                    // Example: names ["Mix", "Remix", "Live"] with constraint "MIX" match "mix"
                    // and "remix", so count is 2 and the result is [Mix, Remix].
                    constraint = constraint.toString().toLowerCase();
                    int count = 0;
                    for (int i = 0; i < storedAdapterItems.length; i++) {
                        listItem data = storedAdapterItems[i];
                        if (data.name.toLowerCase().contains(constraint.toString())) {
                            results[count] = data;
                            count++;
                        }
                    }
                    listItem[] result = Arrays.copyOf(results, count);
                    oReturn.count = result.length;
                    oReturn.values = result;
                } else {
                    // No constraint restores the full list by returning the stored array itself.
                    oReturn.count = storedAdapterItems.length;
                    oReturn.values = storedAdapterItems;
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the result on the UI thread and triggers a redraw of the visible rows.
                itemsForAdapter = (listItem[]) results.values;

                notifyDataSetChanged();
            }
        };
    }

}
