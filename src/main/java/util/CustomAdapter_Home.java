/*
 * Shows a menu from two parallel arrays: the label and the icon at the same position make one
 * home_list row. The constructor turns the tag into a single background colour, and every row gets
 * that colour in getView. The arrays are held as given, so the caller's array order is the row
 * order.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeria.cloud.R;

/**
 * Menu rows: one icon and one label per position. The tag ("home_pedidos", "home_facturacion",
 * "home_reportes") only picks the background colour of the rows.
 */
public class CustomAdapter_Home extends BaseAdapter {

    private String[] menuNameList;
    private int[] menuImages;
    private int colorFondo;
    private LayoutInflater inflater;

    /**
     * The tag is compared with equals on the constant side, so a null or unknown tag safely
     * reaches the transparent branch.
     */
    public CustomAdapter_Home(Context context, String[] menuNameList, int[] menuImages, String tag) {
        inflater = LayoutInflater.from(context);
        this.menuNameList = menuNameList;
        this.menuImages = menuImages;
        if (Constants.DAD_HOME_PEDIDOS.equals(tag)) {
            colorFondo = ContextCompat.getColor(context, R.color.home_pedidos);
        } else if (Constants.DAD_HOME_FACTURACION.equals(tag)) {
            colorFondo = ContextCompat.getColor(context, R.color.home_facturacion);
        } else if (Constants.DAD_HOME_REPORTES.equals(tag)) {
            colorFondo = ContextCompat.getColor(context, R.color.home_reportes);
        } else {
            colorFondo = Color.TRANSPARENT;
        }
    }

    @Override
    public int getCount() {
        // The row count comes from the names only. menuImages must have at least as many entries,
        // or getView throws for the extra positions.
        return menuNameList.length;
    }

    @Override
    public String getItem(int i) {
        return menuNameList[i];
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
            // Inflated only when no row is recycled. The ImageView and TextView lookups are then
            // cached in the tag.
            convertView = inflater.inflate(R.layout.home_list, null);
            holder.imageView1 = convertView.findViewById(R.id.imageView_001);
            holder.textView1 = convertView.findViewById(R.id.textView_001);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imageView1.setImageResource(menuImages[position]);
        // Labels end in "\n"; they are shown as given.
        holder.textView1.setText(menuNameList[position]);
        // Applied on each call, so a recycled row always carries this adapter's colour. Every row
        // of one adapter shares it.
        convertView.setBackgroundColor(colorFondo);

        return convertView;
    }

    private class ViewHolder {

        ImageView imageView1;
        TextView textView1;
    }
}
