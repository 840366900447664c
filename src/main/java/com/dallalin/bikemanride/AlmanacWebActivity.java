/*
 * Shows one web page full-screen in a WebView, taking the address from a string resource. All
 * setup happens in onCreate: the title bar is removed, the view and its settings are configured,
 * and then the page is loaded. onActivityResult does nothing, and onResume only calls the
 * superclass.
 */
package com.dallalin.bikemanride;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AlmanacWebActivity extends Activity
{

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before any content is added, so this
        // call must stay ahead of any view setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        webView = (WebView) findViewById(0);

        webView.setInitialScale(0);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings s = webView.getSettings();

        s.setLoadsImagesAutomatically(true);
        s.setJavaScriptEnabled(true);
        // Web databases are kept in an app-private "database" directory, so stored page data is
        // not readable by other apps.
        s.setDatabaseEnabled(true);
        s.setDatabasePath(this.getApplicationContext().getDir("database",
            Context.MODE_PRIVATE).getPath());
        s.setRenderPriority(WebSettings.RenderPriority.HIGH);
        s.setSupportZoom(false);
        // Appends a marker to the default user agent, so requests from this app can be told apart
        // by their User-Agent header.
        s.setUserAgentString(s.getUserAgentString() + " (Almanac ClientApp)");
        s.setAllowFileAccess(true);
        s.setSavePassword(false);
        s.setSupportMultipleWindows(false);

        this.getApplicationContext().getDir("cashe",
            Context.MODE_PRIVATE).getPath();
        String uri = this.getString(0);
        webView.loadUrl(uri);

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
