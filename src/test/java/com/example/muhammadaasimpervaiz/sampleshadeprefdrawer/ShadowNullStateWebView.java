package com.example.muhammadaasimpervaiz.sampleshadeprefdrawer;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host side: a real WebView takes restoreState(null), as FirstFragment passes on a first start;
 * Robolectric's shadow throws on it.
 */
@Implements(WebView.class)
public class ShadowNullStateWebView extends ShadowWebView {

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        return inState == null ? null : super.restoreState(inState);
    }
}
