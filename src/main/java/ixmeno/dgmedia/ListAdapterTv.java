/*
 * Feeds MediaSelectorTv.sFile rows into a list, showing each entry's label, name, directory, icon
 * and a recording icon whose visibility comes from the entry. Row views are recycled through
 * ViewHolder. The Filter keeps entries whose name contains the typed text, ignoring case, and on
 * its first run it saves the full array in storedAdapterFiles so that later searches start from
 * the whole list.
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

public class ListAdapterTv extends BaseAdapter implements Filterable {

    Context mContext;



    /**
     * The array currently shown; publishResults replaces it, so positions passed to getView index
     * the possibly filtered list.
     */
    MediaSelectorTv.sFile[] sFilesForAdapter;

    /**
     * The full array, captured on the first filtering pass and null until then.
     */
    MediaSelectorTv.sFile[] storedAdapterFiles;

    public ListAdapterTv(Context context, MediaSelectorTv.sFile[] sFiles) {
        mContext = context;
        sFilesForAdapter = sFiles;
    }

    @Override
    public int getCount() {
        return sFilesForAdapter.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers reach rows through sFilesForAdapter by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so an id cannot map a filtered row back to its place in the full
        // list.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // A new row caches its views, including the recording icon, in the tag so that reuse
            // skips findViewById.
            convertView = inflater.inflate(R.layout.list_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.text = convertView.findViewById(R.id.label2);
            viewHolder.text2 = convertView.findViewById(R.id.label);
            viewHolder.text3 = convertView.findViewById(R.id.label3);
            viewHolder.icon = convertView.findViewById(R.id.logo);
            viewHolder.recico = convertView.findViewById(R.id.recico);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.text.setText(sFilesForAdapter[position].label);
        viewHolder.text2.setText(sFilesForAdapter[position].name);
        viewHolder.text3.setText(sFilesForAdapter[position].sdir);
        viewHolder.icon.setImageDrawable(sFilesForAdapter[position].icon);
        // recstate is passed straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or
        // GONE; the drawable itself is set again on every bind.
        viewHolder.recico.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rec));
        viewHolder.recico.setVisibility(sFilesForAdapter[position].recstate);

        return convertView;
    }

    static class ViewHolder {
        TextView text;
        TextView text2;
        TextView text3;
        ImageView icon;
        ImageView recico;
    }



    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Android's Filter calls this on the UI thread after performFiltering finishes on
                // a worker thread.
                sFilesForAdapter = (MediaSelectorTv.sFile[]) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                MediaSelectorTv.sFile[] FilteredArrList;

                // Saved only once, because sFilesForAdapter later holds filtered results; this way
                // each search runs against the full list.
                if (storedAdapterFiles == null) {
                    storedAdapterFiles = sFilesForAdapter; // saves the original data
                }


                // Large enough for the case where every entry matches; trimmed to matchCount below.
                FilteredArrList = new MediaSelectorTv.sFile[storedAdapterFiles.length + 1];

                // A null or empty constraint restores the whole saved list.
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = storedAdapterFiles.length;
                    results.values = storedAdapterFiles;

                } else {
                    // Both sides are lowercased, so "news" matches "Evening News".
                    constraint = constraint.toString().toLowerCase();
                    int matchCount=0;
                    for (int i = 0; i < storedAdapterFiles.length; i++) {
                        MediaSelectorTv.sFile fl=storedAdapterFiles[i];
                        if (fl.name.toLowerCase().contains(constraint.toString())) {
                            FilteredArrList[matchCount] = fl;
                            matchCount++;
                        }
                    }

                    // Copying only matchCount entries drops the unused null slots, so getCount
                    // matches the number of matches.
                    MediaSelectorTv.sFile[] matches = Arrays.copyOf(FilteredArrList, matchCount);

                    // set the Filtered result to return
                    results.count = matches.length;
                    results.values = matches;

                }
                return results;
            }
        };
    }
}
