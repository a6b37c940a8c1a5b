/*
 * Holds the order being built: its dishes, chosen time slot, coupon and codiceConvenzione string,
 * with totals computed from the dish list.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import java.util.ArrayList;
import java.util.List;

public class Ordine {
    public List<Pietanza> pietanze = new ArrayList<>();
    public Orario orario;
    public CouponItem coupon;
    public String codiceConvenzione = "";

    public int calcolaQuantita() {
        int q = 0;
        for (Pietanza p : pietanze) q += p.quantita;
        return q;
    }

    public double calcolaPrice(boolean conCoupon, boolean conCredito) {
        double tot = 0;
        for (Pietanza p : pietanze) tot += p.price * p.quantita;
        if (conCoupon && coupon != null) {
            // For example, 16.00 with a 10 "%" coupon gives 14.40, while a fixed coupon of 20
            // gives -4, which is clamped to 0 below.
            tot -= coupon.type.equals("%") ? tot * coupon.value / 100 : coupon.value;
        }
        return Math.max(tot, 0);
    }
}
