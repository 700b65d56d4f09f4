/* Stand-in for the ByteDance (Pangle) ad SDK's native ad (the SDK is not on Maven Central). */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import java.util.List;

/**
 * Declares only part of the SDK's native ad interface; the real one has more methods, such as
 * getImageList.
 */
public interface TTNativeAd {
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);

    String getTitle();

    String getDescription();

    TTImage getIcon();

    int getInteractionType();

    int getImageMode();

    View getAdView();

    void setActivityForDownloadApp(Activity activity);

    void setDownloadListener(TTAppDownloadListener listener);

    DownloadStatusController getDownloadStatusController();

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
