/*
 * Opens the URL passed under EXTRA_MESSAGE in a full-screen WebView with JavaScript enabled.
 */
package com.lanbevo.citypizza.CityPizza.UrlExt;

import android.os.Bundle;
import android.provider.AlarmClock;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class UrlExternalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(AlarmClock.EXTRA_MESSAGE);
        Log.i("GINGU", "URL:" + url);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
