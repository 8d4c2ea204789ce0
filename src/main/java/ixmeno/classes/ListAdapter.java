package ixmeno.classes;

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

import ixmeno.dgmedia.R;

/**
 * Row adapter over listItem[] on list_layout, with the rec icon shown by each item's recstate
 * (View.VISIBLE = 0 while recording, View.INVISIBLE = 4 otherwise, the listItem default).
 * The array is kept by reference: callers sort it and change its items, then call
 * notifyDataSetChanged.
 */
public class ListAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    private listItem[] itemsForAdapter;
    private listItem[] storedAdapterItems;

    public ListAdapter(Context context, listItem[] items) {
        mContext = context;
        itemsForAdapter = items;
    }

    @Override
    public int getCount() {
        return itemsForAdapter.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_layout, null);
            holder = new ViewHolder();
            holder.itemName = (TextView) convertView.findViewById(R.id.itemName);
            holder.itemUrl = (TextView) convertView.findViewById(R.id.itemUrl);
            holder.itemTag = (TextView) convertView.findViewById(R.id.itemTag);
            holder.icon = (ImageView) convertView.findViewById(R.id.logo);
            holder.recico = (ImageView) convertView.findViewById(R.id.recico);
            holder.recico.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rec));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        listItem item = itemsForAdapter[position];
        holder.itemName.setText(item.name);
        holder.itemUrl.setText(item.url);
        holder.itemTag.setText(item.tag);
        holder.icon.setImageDrawable(item.icon);
        // recstate is a View visibility value.
        holder.recico.setVisibility(item.recstate);
        return convertView;
    }

    static class ViewHolder {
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
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The full list is kept on the first run, so every query searches all items.
                if (storedAdapterItems == null) storedAdapterItems = itemsForAdapter;
                if (constraint != null && constraint.length() != 0) {
                    String query = constraint.toString().toLowerCase();
                    listItem[] temp = new listItem[storedAdapterItems.length];
                    int count = 0;
                    for (listItem item : storedAdapterItems) {
                        if (item.name.toLowerCase().contains(query)) {
                            temp[count] = item;
                            count++;
                        }
                    }
                    listItem[] matches = Arrays.copyOf(temp, count);
                    results.count = matches.length;
                    results.values = matches;
                } else {
                    results.count = storedAdapterItems.length;
                    results.values = storedAdapterItems;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                itemsForAdapter = (listItem[]) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
