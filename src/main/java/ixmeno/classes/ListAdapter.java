package ixmeno.classes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ixmeno.dgmedia.R;

/**
 * ListAdapterT's rows and filter, for lists without SMB thumbnails, with the rec icon shown by
 * each item's recstate (View.VISIBLE = 0 while recording, View.INVISIBLE = 4 otherwise, the
 * listItem default).
 */
public class ListAdapter extends ListAdapterT {

    public ListAdapter(Context context, listItem[] items) {
        super(context, items, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ImageView recico = row.findViewById(R.id.recico);
        recico.setImageResource(R.drawable.rec);
        recico.setVisibility(itemsForAdapter[position].recstate);
        return row;
    }
}
