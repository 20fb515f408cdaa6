/*
 * Binds each Usuario to a usuarios_list row, reusing recycled rows through the ViewHolder in the
 * row's tag. The name and description come straight from public fields, and the third line is
 * derived from the Supervisor and Inactivo flags.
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

import model.Usuario;

/**
 * User rows: name, description, and role and state.
 * Holds the caller's list itself, not a copy, so changes to it appear after notifyDataSetChanged.
 */
public class CustomAdapter_Usuarios extends BaseAdapter {

    private ArrayList<Usuario> objects;
    private LayoutInflater inflater;

    public CustomAdapter_Usuarios(Context context, ArrayList<Usuario> d) {
        inflater = LayoutInflater.from(context);
        objects = d;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Usuario getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is only the position. Callers must map a clicked position back through getItem.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // New rows are inflated and their three TextViews cached. Recycled rows take the holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.usuarios_list, null);
            holder.textView1 = convertView.findViewById(R.id.textView_001);
            holder.textView2 = convertView.findViewById(R.id.textView_002);
            holder.textView3 = convertView.findViewById(R.id.textView_003);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Usuario usuario = objects.get(position);
        holder.textView1.setText(usuario.Nombre);
        holder.textView2.setText(usuario.Descripcion);
        // Supervisor picks the role word, and Inactivo appends a suffix. For example, a supervisor
        // that is inactive shows "Supervisor - Inactivo", and an active seller shows "Vendedor".
        holder.textView3.setText((usuario.Supervisor ? "Supervisor" : "Vendedor")
                + (usuario.Inactivo ? " - Inactivo" : ""));

        return convertView;
    }

    private class ViewHolder {

        TextView textView1, textView2, textView3;
    }
}
