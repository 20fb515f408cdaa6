/*
 * Binds each CustomObject of the list to a factura_list row, caching that row's six TextViews in a
 * ViewHolder stored as the row's tag. The two colours are resolved once in the constructor.
 * Because of that, getView only parses prop6 and picks between the colours. Whether rows are
 * coloured is fixed for the adapter's lifetime by the constructor flag.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmeria.cloud.R;

import java.util.ArrayList;

/**
 * Outstanding documents: number, date, $value, $balance, days to due and days overdue. With
 * coloresCartera the row is coloured by age: overdue (prop6 > 0) or current.
 * Holds the caller's list itself, not a copy, so changes to it appear after notifyDataSetChanged.
 */
public class CustomAdapter_Factura extends BaseAdapter {

    /**
     * getCount and getView read this list live. A size change without notifyDataSetChanged can
     * make getView ask for a position past the end.
     */
    private ArrayList<CustomObject> objects;
    private LayoutInflater inflater;
    /**
     * Set only in the constructor. All rows of one adapter are either age-coloured or transparent.
     */
    private boolean coloresCartera;
    private int colorVencida;
    private int colorAlDia;

    public CustomAdapter_Factura(Context context, ArrayList<CustomObject> d, boolean coloresCartera) {
        inflater = LayoutInflater.from(context);
        objects = d;
        this.coloresCartera = coloresCartera;
        // Resolved here once rather than on every getView call.
        colorVencida = ContextCompat.getColor(context, R.color.cartera_vencida);
        colorAlDia = ContextCompat.getColor(context, R.color.cartera_al_dia);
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
        // The id is only the position, so it does not follow an item when the list is reordered.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A new row is inflated only when the ListView has none to recycle. Later calls reuse the
        // views found here through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the layout_ attributes on the row's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.factura_list, null);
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
        CustomObject object = objects.get(position);
        holder.textView1.setText(object.getProp1());
        holder.textView2.setText(object.getProp2());
        // Only prop3 and prop4 get the "$" prefix. Concatenation turns a null prop into the text
        // "$null".
        holder.textView3.setText("$" + object.getProp3());
        holder.textView4.setText("$" + object.getProp4());
        holder.textView5.setText(object.getProp5());
        holder.textView6.setText(object.getProp6());

        // The background is set on every call, because rows are recycled.
        if (coloresCartera) {
            int diasMora = 0;
            try {
                // For example, "12" parses to 12 and picks colorVencida, while "0" or "-3" picks
                // colorAlDia. " 5", with its space, throws and also ends as current.
                diasMora = Integer.parseInt(object.getProp6());
            } catch (NumberFormatException e) {
                // Not a number (or null): the row counts as current.
            }
            convertView.setBackgroundColor(diasMora > 0 ? colorVencida : colorAlDia);
        } else {
            // This also overrides any background the row layout declares.
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    private class ViewHolder {

        TextView textView1, textView2, textView3, textView4, textView5, textView6;
    }
}
