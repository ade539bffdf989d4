/*
 * A WebView that pushes events into its loaded page by evaluating JavaScript calls.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

public final class AdWebView extends WebView {
    public AdWebView(Context context) {
        super(context);
    }

    /* Calls the page's function of that name with the JSON. */
    public void sendEvent(String name, JSONObject data) {
        // For name onEvent and data {"a":1}, this evaluates onEvent({"a":1}); and discards any
        // result.
        evaluateJavascript(name + "(" + data + ");", null);
    }
}
