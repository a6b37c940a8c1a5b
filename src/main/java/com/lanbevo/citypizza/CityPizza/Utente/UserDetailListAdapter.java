/*
 * Renders each UserDetail as an icon plus a text line. Rows of type LOCALEADMIN show the name
 * followed by a localized active or inactive label, and all other rows render value as HTML. The
 * text colour is the row's own color, or the shared ColorText default when that is empty.
 */
package com.lanbevo.citypizza.CityPizza.Utente;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.UserDetail;
import com.lanbevo.citypizza.CityPizza.R;

import java.util.List;

public class UserDetailListAdapter extends ArrayAdapter<UserDetail> {
    private final int layoutId;

    public UserDetailListAdapter(Context context, List<UserDetail> dettagli, int resource, int layoutId) {
        super(context, layoutId, dettagli);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        UserDetail ud = getItem(position);
        ((ImageView) v.findViewById(R.id.imgIcon)).setImageResource(ud.icon);
        TextView txt = v.findViewById(R.id.txtValue);
        // Le righe LOCALEADMIN hanno in value lo stato del servizio ("1" = attivo).
        if (ud.type.equals("LOCALEADMIN")) {
            // For example, nome "CityPizza Centro" with value "1" shows the ATTIVO label, and any
            // other value, such as "0", shows DISATTIVO.
            txt.setText(ud.nome + " - " + Utility.mem().getLbl(ud.value.equals("1") ? "ATTIVO" : "DISATTIVO"));
        } else {
            txt.setText(Html.fromHtml(ud.value));
        }
        // Color.parseColor throws on a non-empty color string it cannot parse.
        txt.setTextColor(Color.parseColor(ud.color.equals("") ? Utility.mem().ColorText : ud.color));
        return v;
    }
}
