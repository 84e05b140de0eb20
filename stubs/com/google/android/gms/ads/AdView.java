/*
 * Stand-in for the Google Mobile Ads banner, an ad service that is not rebuilt here: a plain view
 * that logs each ad request it is asked to load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This only writes a log line, while the library's AdView fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "banner ad requested");
    }
}
