package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the audience network SDK's native banner ad (no ads service here).
 */
public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
    }

    /**
     * Registers nothing here, so no clicks are tracked.
     */
    public void registerViewForInteraction(View view, MediaView icon, List<View> clickable) {
    }
}
