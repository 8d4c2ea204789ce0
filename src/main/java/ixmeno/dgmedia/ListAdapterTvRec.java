/*
 * Feeds MediaSelectorTvRec.sFile rows into a list, binding each entry's label, name, directory and
 * icon into a recycled row view through ViewHolder. The Filter keeps entries whose name contains
 * the typed text, ignoring case. On its first run the Filter saves the full array in
 * storedAdapterFiles, so each later search starts from the whole list rather than from the
 * previous result.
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

public class ListAdapterTvRec extends BaseAdapter implements Filterable {

    Context mContext;



    /**
     * The array currently shown; publishResults replaces it, so getView positions index the
     * possibly filtered list.
     */
    MediaSelectorTvRec.sFile[] sFilesForAdapter;

    /**
     * The full array, captured on the first filtering pass and null until then.
     */
    MediaSelectorTvRec.sFile[] storedAdapterFiles;

    public ListAdapterTvRec(Context context, MediaSelectorTvRec.sFile[] sFiles) {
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
        // Every row reports id 0, so an id gives no link from a filtered row back to the full
        // list.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // A new row caches its views in the tag so that a recycled row skips findViewById.
            convertView = inflater.inflate(R.layout.list_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.text = convertView.findViewById(R.id.label2);
            viewHolder.text2 = convertView.findViewById(R.id.label);
            viewHolder.text3 = convertView.findViewById(R.id.label3);
            viewHolder.icon = convertView.findViewById(R.id.logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.text.setText(sFilesForAdapter[position].label);
        viewHolder.text2.setText(sFilesForAdapter[position].name);
        viewHolder.text3.setText(sFilesForAdapter[position].sdir);
        viewHolder.icon.setImageDrawable(sFilesForAdapter[position].icon);

        return convertView;
    }

    static class ViewHolder {
        TextView text;
        TextView text2;
        TextView text3;
        ImageView icon;
    }



    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Android's Filter calls this on the UI thread after performFiltering finishes on
                // a worker thread.
                sFilesForAdapter = (MediaSelectorTvRec.sFile[]) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                MediaSelectorTvRec.sFile[] FilteredArrList;

                // Saved only once, because sFilesForAdapter later holds filtered results.
                if (storedAdapterFiles == null) {
                    storedAdapterFiles = sFilesForAdapter; // saves the original data
                }


                // Sized so that every entry can match, then trimmed to matchCount below.
                FilteredArrList = new MediaSelectorTvRec.sFile[storedAdapterFiles.length + 1];

                // A null or empty constraint restores the whole saved list.
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = storedAdapterFiles.length;
                    results.values = storedAdapterFiles;

                } else {
                    // Both sides are lowercased, so "doc" matches "Documentary".
                    constraint = constraint.toString().toLowerCase();
                    int matchCount=0;
                    for (int i = 0; i < storedAdapterFiles.length; i++) {
                        MediaSelectorTvRec.sFile fl=storedAdapterFiles[i];
                        if (fl.name.toLowerCase().contains(constraint.toString())) {
                            FilteredArrList[matchCount] = fl;
                            matchCount++;
                        }
                    }

                    // Copying only matchCount entries drops the unused null slots, so getCount
                    // equals the number of matches.
                    MediaSelectorTvRec.sFile[] matches = Arrays.copyOf(FilteredArrList, matchCount);

                    // set the Filtered result to return
                    results.count = matches.length;
                    results.values = matches;

                }
                return results;
            }
        };
    }
}
