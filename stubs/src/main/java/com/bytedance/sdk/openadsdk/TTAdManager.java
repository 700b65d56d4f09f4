/*
 * Stand-in for the ByteDance (Pangle) ad SDK's ad manager (the SDK is not on Maven Central). Its loader
 * answers every feed-ad request on the main thread with blank ads that carry a placeholder title, or with
 * an error while standin.ads.StandInAds.failLoads is set.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;
import standin.ads.StandInAds;

public class TTAdManager {
    public TTAdNative createAdNative(final Context context) {
        return new TTAdNative() {
            @Override
            public void loadFeedAd(final AdSlot adSlot, final FeedAdListener listener) {
                StandInAds.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StandInAds.failLoads) {
                            listener.onError(20001, "no ad for " + adSlot.getCodeId());
                            return;
                        }
                        List<TTFeedAd> ads = new ArrayList<>();
                        for (int i = 0; i < adSlot.getAdCount(); i++) {
                            ads.add(new BlankFeedAd(context));
                        }
                        listener.onFeedAdLoad(ads);
                    }
                });
            }
        };
    }

    /** A landing-page ad with a placeholder title, no image and a blank view. */
    static class BlankFeedAd implements TTFeedAd {
        private final View adView;

        BlankFeedAd(Context context) {
            adView = new View(context);
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                               final AdInteractionListener listener) {
            for (View view : clickViews) {
                if (view != null) {
                    view.setOnClickListener(clicked -> listener.onAdClicked(clicked, this));
                }
            }
            for (View view : creativeViews) {
                if (view != null) {
                    view.setOnClickListener(clicked -> listener.onAdCreativeClick(clicked, this));
                }
            }
            // onAdShow is posted right after registering, whether or not the views are on screen.
            // The Pangle SDK reports it when the ad is actually displayed.
            StandInAds.post(() -> listener.onAdShow(this));
        }

        @Override
        public String getTitle() {
            return "广告";
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public TTImage getIcon() {
            return null;
        }

        @Override
        public int getInteractionType() {
            return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
        }

        @Override
        public int getImageMode() {
            return TTAdConstant.IMAGE_MODE_LARGE_IMG;
        }

        @Override
        public View getAdView() {
            return adView;
        }

        @Override
        public void setActivityForDownloadApp(Activity activity) {
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        @Override
        public DownloadStatusController getDownloadStatusController() {
            return null;
        }
    }
}
