/*
 * Renders each Sezione as a row showing only its nome, inflating layoutId when no recycled view is
 * supplied.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Model.Sezione;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class SezioniListAdapter extends ArrayAdapter<Sezione> {
    private int layoutId;

    public SezioniListAdapter(Context context, List<Sezione> sezioni, int width, int layoutId) {
        super(context, layoutId, sezioni);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, but the name is always reset, so a row never shows the
        // previous section's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txtNome)).setText(getItem(position).nome);
        return convertView;
    }
}
