package com.example.common_plugin.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the intent's url; links open in the same view.
 */
public class WebActivity extends Activity {
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      WebView webView = new WebView(this);
      webView.getSettings().setJavaScriptEnabled(true);
      // A plain WebViewClient keeps link navigation in this view instead of handing it to a
      // browser.
      webView.setWebViewClient(new WebViewClient());
      this.setContentView(webView);
      webView.loadUrl(this.getIntent().getStringExtra("url"));
   }
}
