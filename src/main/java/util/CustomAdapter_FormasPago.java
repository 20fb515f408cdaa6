/*
 * Binds each CustomObject to a formaspago_list row, reusing a recycled row's TextViews through the
 * ViewHolder kept in its tag. Props 1 to 4 are shown as the caller built them, with only prop2
 * prefixed by "$". The adapter does no formatting or parsing of its own.
 */
package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmeria.cloud.R;

import java.util.ArrayList;

/**
 * Payment-method rows: "Codigo - FormaPago", $valor, due date and term.
 * Holds the caller's list itself, not a copy, so changes to it appear after notifyDataSetChanged.
 */
public class CustomAdapter_FormasPago extends BaseAdapter {

    private ArrayList<CustomObject> objects;
    private LayoutInflater inflater;

    public CustomAdapter_FormasPago(Context context, ArrayList<CustomObject> d) {
        inflater = LayoutInflater.from(context);
        objects = d;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public CustomObject getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Inflates and looks up views only for a new row. Recycled rows come with their holder
        // already set as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.formaspago_list, null);
            holder.textView1 = convertView.findViewById(R.id.textView_001);
            holder.textView2 = convertView.findViewById(R.id.textView_002);
            holder.textView3 = convertView.findViewById(R.id.textView_003);
            holder.textView4 = convertView.findViewById(R.id.textView_004);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The list is indexed again on each line. This relies on position being below the current
        // size, which holds while changes are followed by notifyDataSetChanged.
        holder.textView1.setText(objects.get(position).getProp1());
        // A null prop2 shows as "$null".
        holder.textView2.setText("$" + objects.get(position).getProp2());
        holder.textView3.setText(objects.get(position).getProp3());
        holder.textView4.setText(objects.get(position).getProp4());

        return convertView;
    }

    private class ViewHolder {

        TextView textView1, textView2, textView3, textView4;
    }
}
