/*
 * Feeds MediaSelector.sFile rows into a list, binding each entry's label, name, directory and icon
 * into a recycled row view through ViewHolder. The Filter narrows the shown array to entries whose
 * name contains the typed text, ignoring case. On the first filter run it saves the full array in
 * storedAdapterFiles, so every later filter starts from the full list. getItemId then uses that
 * saved array to turn a position in the filtered list back into an index in the full one.
 */
package ixmeno.dgmedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import jcifs.smb.SmbFile;

public class ListAdapter extends BaseAdapter implements Filterable {

    Context mContext;



    /**
     * The array currently shown; publishResults replaces it with each filter result.
     */
    MediaSelector.sFile[] sFilesForAdapter;

    /**
     * The full array, captured on the first filtering pass; it stays null until then.
     */
    MediaSelector.sFile[] storedAdapterFiles;

    /**
     * The caller's array is kept by reference, not copied.
     */
    public ListAdapter(Context context, MediaSelector.sFile[] sFiles) {
        mContext = context;
        sFilesForAdapter = sFiles;
    }

    @Override
    public int getCount() {
        return sFilesForAdapter.length;
    }

    @Override
    public Object getItem(int position) {
        // getItem carries no data; rows are reached through sFilesForAdapter by position.
        return null;
    }

    /**
     * Example: with the full list [A, B, C] filtered to [C], position 0 gives indexOf(C) = 2; an
     * entry not found gives -1.
     */
    @Override
    public long getItemId(int position) {
        // The row's index in the full list, so a click on a filtered row finds the right file.
        return storedAdapterFiles == null ? position : Arrays.asList(storedAdapterFiles).indexOf(sFilesForAdapter[position]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The inflater is looked up on every call, even when a recycled view is reused.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // A new row caches its child views in the tag, so a recycled row skips findViewById.
            convertView = inflater.inflate(R.layout.list_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.text = convertView.findViewById(R.id.label2);
            viewHolder.text2 = convertView.findViewById(R.id.label);
            viewHolder.text3 = convertView.findViewById(R.id.label3);
            viewHolder.icon = convertView.findViewById(R.id.logo);
            viewHolder.lFile = null;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.text.setText(sFilesForAdapter[position].label);
        viewHolder.text2.setText(sFilesForAdapter[position].name);
        viewHolder.text3.setText(sFilesForAdapter[position].sdir);
        viewHolder.icon.setImageDrawable(sFilesForAdapter[position].icon);
        // The holder carries the SmbFile of the position last bound, and it is overwritten
        // whenever the row is reused.
        viewHolder.lFile = sFilesForAdapter[position].lFile;

        return convertView;
    }

    static class ViewHolder {
        TextView text;
        TextView text2;
        TextView text3;
        ImageView icon;
        SmbFile lFile;
    }



    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Android's Filter runs performFiltering on a worker thread and this method on the
                // UI thread, so the shown array changes only here.
                sFilesForAdapter = (MediaSelector.sFile[]) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                MediaSelector.sFile[] FilteredArrList;

                // Saving the full array only once matters because sFilesForAdapter later holds
                // filtered results; without it, a second search would narrow the previous result
                // instead.
                if (storedAdapterFiles == null) {
                    storedAdapterFiles = sFilesForAdapter; // saves the original data
                }


                // Sized so that every entry can match, then trimmed to matchCount below.
                FilteredArrList = new MediaSelector.sFile[storedAdapterFiles.length + 1];

                // A null or empty constraint restores the whole saved list.
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = storedAdapterFiles.length;
                    results.values = storedAdapterFiles;

                } else {
                    // Both sides are lowercased, so "Mov" matches "my movie.mkv".
                    constraint = constraint.toString().toLowerCase();
                    int matchCount=0;
                    for (int i = 0; i < storedAdapterFiles.length; i++) {
                        MediaSelector.sFile fl=storedAdapterFiles[i];
                        if (fl.name.toLowerCase().contains(constraint.toString())) {
                            FilteredArrList[matchCount] = fl;
                            matchCount++;
                        }
                    }

                    MediaSelector.sFile[] matches = Arrays.copyOf(FilteredArrList, matchCount);

                    // set the Filtered result to return
                    results.count = matches.length;
                    results.values = matches;

                }
                return results;
            }
        };
    }
}
