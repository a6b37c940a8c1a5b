/*
 * Binds coupons to list rows showing their code, title and discount, reusing convertView when one
 * is given. Percent coupons show their number with a percent sign and other types show a formatted
 * price, each with a leading minus.
 */
package com.lanbevo.citypizza.CityPizza.Coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Model.CouponItem;
import com.lanbevo.citypizza.CityPizza.R;

import java.text.DecimalFormat;
import java.util.List;

public class CouponAdapter extends ArrayAdapter<CouponItem> {
    private final int layoutId;

    public CouponAdapter(Context context, List<CouponItem> coupons, int resource, int layoutId, String qualeLocation) {
        super(context, layoutId, coupons);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        CouponItem ci = getItem(position);
        ((TextView) v.findViewById(R.id.txtCodice)).setText(ci.code);
        ((TextView) v.findViewById(R.id.txtTitolo)).setText(ci.title);
        // DecimalFormat "0.##" drops trailing zeros, so 10.0 shows as "-10%" and 12.5 as "-12.5%",
        // using the default locale's separator; a "€" coupon of 5 shows as "-€ 5,00".
        String sconto = ci.type.equals("%") ? new DecimalFormat("0.##").format(ci.value) + "%" : Utility.getPriceFormat(ci.value);
        ((TextView) v.findViewById(R.id.txtSconto)).setText("-" + sconto);
        return v;
    }
}
