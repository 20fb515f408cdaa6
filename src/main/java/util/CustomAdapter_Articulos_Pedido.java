/*
 * List adapter that shows one row per CustomObject from a caller's list. It inflates a row layout
 * only when no recycled view is offered and caches that row's text views in a ViewHolder stored as
 * the view's tag. Later calls to getView only copy properties into the cached views. The list is
 * kept by reference, so changes the caller makes to it are seen on the next redraw.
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

public class CustomAdapter_Articulos_Pedido extends BaseAdapter {

    private ArrayList<CustomObject> objects;
    private LayoutInflater inflater;

    public CustomAdapter_Articulos_Pedido(Context context, ArrayList<CustomObject> d) {
        inflater = LayoutInflater.from(context);
        objects = d;
    }

    /**
     * Reads the size on every call, so the count follows the shared list's current length.
     */
    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public CustomObject getItem(int i) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an item's id changes if the list is reordered.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the root layout_ attributes of the row XML are
            // not applied.
            convertView = inflater.inflate(R.layout.articulos_pedido_list, null);
            holder.textView1 = convertView.findViewById(R.id.textView_001);
            // The pairing is crossed: textView2 takes textView_003 and textView3 takes
            // textView_002, and textView4 and textView5 likewise take _005 and _004.
            holder.textView2 = convertView.findViewById(R.id.textView_003);
            holder.textView3 = convertView.findViewById(R.id.textView_002);
            holder.textView4 = convertView.findViewById(R.id.textView_005);
            holder.textView5 = convertView.findViewById(R.id.textView_004);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Joins prop6 and prop1 with a hyphen, so "A" and "100" show as "A-100". Props 3 and 5 get
        // a leading dollar sign, with the text otherwise unchanged.
        holder.textView1.setText(objects.get(position).getProp6() + "-" + objects.get(position).getProp1());
        holder.textView2.setText(objects.get(position).getProp2());
        holder.textView3.setText("$" + objects.get(position).getProp3());
        holder.textView4.setText(objects.get(position).getProp4());
        holder.textView5.setText("$" + objects.get(position).getProp5());

        return convertView;
    }

    private class ViewHolder {

        TextView textView1, textView2, textView3, textView4, textView5, textView6;
    }
}
