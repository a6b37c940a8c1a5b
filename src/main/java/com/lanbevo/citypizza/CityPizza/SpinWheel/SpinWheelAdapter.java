/*
 * Binds each Premio to a row that shows its title and its symbol in two text views.
 */
package com.lanbevo.citypizza.CityPizza.SpinWheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Model.Premio;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class SpinWheelAdapter extends ArrayAdapter<Premio> {
    private final int layoutId;

    /**
     * Rows are inflated from layoutId; the resource argument is not passed to the superclass.
     */
    public SpinWheelAdapter(Context context, List<Premio> premi, int resource, int layoutId) {
        super(context, layoutId, premi);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when the list offers no recycled view. attachToRoot is false, so
        // the ListView attaches the row itself while parent still supplies layout params.
        View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        Premio p = getItem(position);
        ((TextView) v.findViewById(R.id.txtTitolo)).setText(p.title);
        ((TextView) v.findViewById(R.id.txtSimbolo)).setText(p.symbol);
        return v;
    }
}
