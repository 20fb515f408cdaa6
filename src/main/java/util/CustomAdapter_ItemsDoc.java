/*
 * Binds each CustomObject to an itemsdoc_list row, caching the six TextViews in a ViewHolder on
 * the row's tag. The first text joins prop7 and prop8, and the other five show prop2 to prop6 in
 * order. Only the balance column gets a "$" prefix.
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
 * Document item rows: concept, item, $balance, base, due date and days. prop1 and prop9 are ids
 * and are not shown.
 * Holds the caller's list itself, not a copy, so changes to it appear after notifyDataSetChanged.
 */
public class CustomAdapter_ItemsDoc extends BaseAdapter {

    private ArrayList<CustomObject> objects;
    private LayoutInflater inflater;

    public CustomAdapter_ItemsDoc(Context context, ArrayList<CustomObject> d) {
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
        // The id is the position, so it changes when items before it are removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // The holder is built once per inflated row. Recycled rows take their holder back from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.itemsdoc_list, null);
            holder.textView1 = convertView.findViewById(R.id.textView_001);
            holder.textView2 = convertView.findViewById(R.id.textView_002);
            holder.textView3 = convertView.findViewById(R.id.textView_003);
            holder.textView4 = convertView.findViewById(R.id.textView_004);
            holder.textView5 = convertView.findViewById(R.id.textView_005);
            holder.textView6 = convertView.findViewById(R.id.textView_006);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For example, prop7 "A" and prop8 "7" show as "A-7". A null side shows as the text
        // "null", as in "null-7".
        holder.textView1.setText(objects.get(position).getProp7() + "-" + objects.get(position).getProp8());
        holder.textView2.setText(objects.get(position).getProp2());
        // Only prop3 is prefixed. prop4 to prop6 appear exactly as stored.
        holder.textView3.setText("$" + objects.get(position).getProp3());
        holder.textView4.setText(objects.get(position).getProp4());
        holder.textView5.setText(objects.get(position).getProp5());
        holder.textView6.setText(objects.get(position).getProp6());

        return convertView;
    }

    private class ViewHolder {

        TextView textView1, textView2, textView3, textView4, textView5, textView6;
    }
}
