// Stand-in for com.github.javiersantos:MaterialStyledDialogs (not served by any registry here), built on androidx's AlertDialog.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog extends MaterialDialog {

    protected MaterialStyledDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, description, positive, negative, neutral;
        private SingleButtonCallback onPositive, onNegative, onNeutral;
        private View customView;
        private int left, top, right, bottom;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        // The header (style, drawable, colours, icon, overlay) is not drawn by the stand-in.
        public Builder setStyle(Style style) {
            return this;
        }

        public Builder setHeaderDrawable(int drawableRes) {
            return this;
        }

        public Builder setHeaderScaleType(ImageView.ScaleType scaleType) {
            return this;
        }

        public Builder setHeaderColor(int colorRes) {
            return this;
        }

        public Builder setHeaderColorInt(int color) {
            return this;
        }

        public Builder setIcon(int iconRes) {
            return this;
        }

        public Builder withDarkerOverlay(boolean darker) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCustomView(View view, int left, int top, int right, int bottom) {
            customView = view;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            positive = text;
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            negative = text;
            return this;
        }

        public Builder setNeutralText(CharSequence text) {
            neutral = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }

        public MaterialStyledDialog show() {
            MaterialStyledDialog d = new MaterialStyledDialog(context);
            d.setTitle(title);
            if (description != null && description.length() > 0) d.setMessage(description);
            if (customView != null) d.setView(customView, left, top, right, bottom);
            bottone(d, DialogInterface.BUTTON_POSITIVE, positive, onPositive, DialogAction.POSITIVE);
            bottone(d, DialogInterface.BUTTON_NEGATIVE, negative, onNegative, DialogAction.NEGATIVE);
            bottone(d, DialogInterface.BUTTON_NEUTRAL, neutral, onNeutral, DialogAction.NEUTRAL);
            d.setCancelable(cancelable);
            d.show();
            return d;
        }

        private void bottone(MaterialStyledDialog d, int which, CharSequence text, SingleButtonCallback cb, DialogAction action) {
            if (text == null) return;
            d.setButton(which, text, (dialog, w) -> {
                if (cb != null) cb.onClick(d, action);
            });
        }
    }
}
