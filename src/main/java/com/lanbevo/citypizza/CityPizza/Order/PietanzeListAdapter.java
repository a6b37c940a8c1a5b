/*
 * Shows each Pietanza as a row with its name and formatted price. It inflates the given layout
 * only when the list supplies no recycled row.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class PietanzeListAdapter extends ArrayAdapter<Pietanza> {
    private int layoutId;

    public PietanzeListAdapter(Context context, List<Pietanza> pietanze, int width, int layoutId, String navType) {
        super(context, layoutId, pietanze);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both text views are rewritten on every call, so a
        // recycled row never keeps the previous item's name or price.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        Pietanza pietanza = getItem(position);
        ((TextView) convertView.findViewById(R.id.txtNome)).setText(pietanza.value);
        ((TextView) convertView.findViewById(R.id.txtPrezzo)).setText(Utility.getPriceFormat(pietanza.price));
        return convertView;
    }
}
