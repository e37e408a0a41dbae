// Stand-in for the ads library's banner view: an empty view that the layouts hold; it serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public boolean isLoading() {
        // This stays true from loadAd until destroy, whereas the library's banner reports true
        // only while a request is in flight.
        return request != null;
    }

    public void destroy() {
        request = null;
    }
}
