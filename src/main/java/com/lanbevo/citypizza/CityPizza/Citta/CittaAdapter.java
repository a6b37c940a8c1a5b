/*
 * Binds delivery points to list rows, showing only each point's name. Rows are inflated from the
 * stored layout id or reused from convertView.
 */
package com.lanbevo.citypizza.CityPizza.Citta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Model.PuntoConsegna;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class CittaAdapter extends ArrayAdapter<PuntoConsegna> {
    private final int layoutId;

    public CittaAdapter(Context context, List<PuntoConsegna> punti, int resource, int layoutId, String qualeLocation) {
        super(context, layoutId, punti);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only the name text is overwritten, so any other view
        // state set on it carries over.
        View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        ((TextView) v.findViewById(R.id.txtNome)).setText(getItem(position).nome);
        return v;
    }
}
