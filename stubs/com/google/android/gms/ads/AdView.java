/*
 * Stand-in for the Google Mobile Ads banner view (an ad service, not rebuilt here): it shows a
 * plain "Test Ad" label where the banner would load. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setText("Test Ad");
    }
}
