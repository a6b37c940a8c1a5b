/*
 * Shows the logged-in user's id as a 512 by 512 QR code image, with localized title texts. The
 * ZXing bit matrix is copied pixel by pixel into an ARGB bitmap, and any failure is only logged,
 * leaving the image empty.
 */
package com.lanbevo.citypizza.CityPizza.Convenzioni;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.R;

public class MyQrCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);
        setTitle(Utility.mem().getLbl("Qr Code"));
        ((TextView) findViewById(R.id.txtTitle)).setText(Utility.mem().getLbl("MOSTRAQRCODE"));
        try {
            // Il QR contiene l'id dell'utente loggato.
            BitMatrix m = new QRCodeWriter().encode(Utility.mem().getUserLogged(this).id, BarcodeFormat.QR_CODE, 512, 512);
            int w = m.getWidth(), h = m.getHeight();
            int[] pixel = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // The index is row-major: with w = 512, the module at x = 3, y = 2 lands at 2
                    // * 512 + 3 = 1027.
                    pixel[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ((ImageView) findViewById(R.id.imgQrCode)).setImageBitmap(Bitmap.createBitmap(pixel, w, h, Bitmap.Config.ARGB_8888));
        } catch (Exception e) {
            Log.i("GINGU", "QRCODE: " + e.getMessage());
        }
    }
}
