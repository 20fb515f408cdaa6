/*
 * Draws the report menu as home_list rows, each an icon and a label taken from two parallel arrays
 * at the same position. Unlike CustomAdapter_Home, it sets no background colour, so rows keep the
 * layout's own background.
 */
package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeria.cloud.R;

/**
 * Report menu rows: one icon and one label per position, on the same row layout as
 * CustomAdapter_Home.
 */
public class CustomAdapter_Report_Recaudos extends BaseAdapter {

    private String[] menuNameList;
    private int[] menuImages;
    private LayoutInflater inflater;

    public CustomAdapter_Report_Recaudos(Context context, String[] menuNameList, int[] menuImages) {
        inflater = LayoutInflater.from(context);
        this.menuNameList = menuNameList;
        this.menuImages = menuImages;
    }

    @Override
    public int getCount() {
        // The count comes from the label array. The image array is indexed with the same positions
        // and must be at least as long.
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
            // Inflated only when there is no row to recycle. It uses the same ids as
            // CustomAdapter_Home's rows.
            convertView = inflater.inflate(R.layout.home_list, null);
            holder.imageView1 = convertView.findViewById(R.id.imageView_001);
            holder.textView1 = convertView.findViewById(R.id.textView_001);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imageView1.setImageResource(menuImages[position]);
        // The label is shown untrimmed, with its trailing line break. Activity_Report_Home trims
        // only when it matches the tapped label.
        holder.textView1.setText(menuNameList[position]);

        return convertView;
    }

    private class ViewHolder {

        ImageView imageView1;
        TextView textView1;
    }
}
