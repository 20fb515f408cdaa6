/*
 * Adapter that binds each CustomObject in a caller's list to a six-field row, using the same
 * recycling and ViewHolder tag caching as the other row adapters. Unlike CustomAdapter_Documentos,
 * it combines prop7 with prop1 in the first field and puts the dollar sign on prop5 instead of
 * prop2. The list is held by reference, not copied, and the position doubles as the item id.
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

public class CustomAdapter_Documentos_Recibo extends BaseAdapter {

    private ArrayList<CustomObject> objects;
    private LayoutInflater inflater;

    public CustomAdapter_Documentos_Recibo(Context context, ArrayList<CustomObject> d) {
        inflater = LayoutInflater.from(context);
        objects = d;
    }

    @Override
    public int getCount() {
        // Reads the size on every call, so the count follows the shared list's current length.
        return objects.size();
    }

    @Override
    public CustomObject getItem(int i) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // A null parent here means the row root's layout_ attributes are not applied.
            convertView = inflater.inflate(R.layout.documentos_recibo_list, null);
            holder.textView1 = convertView.findViewById(R.id.textView_001);
            // Crossed pairing as in CustomAdapter_Documentos: textView2 takes _003, textView3
            // takes _002, and textView4 takes the id textView1.
            holder.textView2 = convertView.findViewById(R.id.textView_003);
            holder.textView3 = convertView.findViewById(R.id.textView_002);
            holder.textView4 = convertView.findViewById(R.id.textView1);
            holder.textView5 = convertView.findViewById(R.id.textView_004);
            holder.textView6 = convertView.findViewById(R.id.textView_006);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Joins prop7 and prop1 with a hyphen, so "FV" and "25" show as "FV-25". Prop5 then gets a
        // leading dollar sign, and the others are shown as given.
        holder.textView1.setText(objects.get(position).getProp7() + "-" + objects.get(position).getProp1());
        holder.textView2.setText(objects.get(position).getProp2());
        holder.textView3.setText(objects.get(position).getProp3());
        holder.textView4.setText(objects.get(position).getProp4());
        holder.textView5.setText("$" + objects.get(position).getProp5());
        holder.textView6.setText(objects.get(position).getProp6());

        return convertView;
    }

    private class ViewHolder {

        TextView textView1, textView2, textView3, textView4, textView5, textView6;
    }
}
