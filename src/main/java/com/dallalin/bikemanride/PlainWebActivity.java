/*
 * Shows a web page in a WebView placed by a layout resource, with JavaScript and zoom turned on.
 * The address is fixed in onCreate. The other lifecycle overrides either do nothing or only call
 * the superclass.
 */
package com.dallalin.bikemanride;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PlainWebActivity extends Activity
{

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
       setContentView(2);
       // The title colour comes from a color resource, which getColor resolves to an ARGB value.
       setTitleColor(getResources().getColor(0));
       webView=(WebView)findViewById(1);
       WebSettings s=webView.getSettings();
       // JavaScript and zoom are enabled on this view's own settings only, so other WebViews are
       // not affected.
       s.setJavaScriptEnabled(true);
       s.setSupportZoom(true);
       webView.loadUrl("asdfwekk9923knl;mdfq0933nndslfnqwe-2394jreqlaejr29039u8y3892742l3j4o23j4023u492j3ij4o2j34oi23j4");
    }

    @Override
    protected void onDestroy()
    {
    super.onDestroy();
     }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i)
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
