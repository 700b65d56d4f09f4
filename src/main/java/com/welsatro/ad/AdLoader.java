/*
 * Loads stream, reward video and splash ads, all in the same way: check that the SDK is
 * initialized and that the arguments are usable, report a request event twice under a fresh
 * request id, then ask AdRequester for plan data and turn the returned PreLoadEntity into a result
 * for the caller's listener. Stream and reward plans go through a chain built from the plan list
 * and a renderer's LoadFunction, and its observer turns each emission into a StreamAdData or a
 * cached reward entry. Splash plans go through SplashAdRequester, and a self-sourced plan is drawn
 * straight into the caller's FrameLayout with an image, a skip button and a countdown. Stream and
 * reward calls share static timestamps that reject a call made within 600 ms of the last call that
 * passed the timing check, and reward loads also share a static loading flag and a reward cache
 * capped at ten entries.
 */
package com.welsatro.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import b.e.a.h;
import b.e.a.m.l_2;
import b.e.a.r.i_2;

import com.welsatro.ad.callback.OnDoubleTaskResultListener;
import com.welsatro.ad.callback.OnRewardVideoADListener;
import com.welsatro.ad.callback.OnSplashLoadListener;
import com.welsatro.ad.callback.OnSplashRequestListener;
import com.welsatro.ad.callback.OnStreamAdLoadListener;
import com.welsatro.ad.network.apirequest.AdApi;
import com.welsatro.ad.network.apirequest.entity.PreLoadEntity;
import com.welsatro.ad.network.apirequest.entity.RewardLevelEntity;
import com.welsatro.ad.network.apirequest.entity.SplashLevelEntity;
import com.welsatro.ad.network.utils.LogUtils;
import com.welsatro.ad.sdk.AdCache;
import com.welsatro.ad.sdk.RewardAdData;
import com.welsatro.ad.sdk.SplashAdHelper;
import com.welsatro.ad.sdk.StreamAdData;
import com.welsatro.ad.statistics.AdStatistics;
import com.welsatro.ad.utils.AdRequester;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import l.a.f;
import l.a.g;
import l.a.m.e.a.j_2;
import l.a.m.e.a.k_2;

import m.m.b.d;

/**
 * Every member is static, so the timestamps and the loading flag are shared by all callers in the
 * process, across every position id.
 */
public class AdLoader {

    /**
     * Millisecond timestamps for the stream debounce. lastStreamRequestTime starts at 0, so the
     * first call always passes, because the current time is far more than 600 ms after the epoch.
     */
    private static long lastStreamClickTime = 0L, lastStreamRequestTime = 0L;

    /**
     * Each guard reports its own error code and ends the call. Context is checked before the
     * listener, so a null context with a null listener is only logged. Both positionId and extra
     * must be non-empty. Only a call that passes every guard and the debounce reaches the network.
     */
    public static void loadStreamAd(Context context, String positionId, String extra,
                                    OnStreamAdLoadListener onStreamAdLoadListener) {
        if (!WelsatroAdSdk.isInitialized) {
            if (onStreamAdLoadListener != null) {
                onStreamAdLoadListener.onAdLoadFail(10001, "Sdk init fail! Please init sdk in the app application!");

            }
            LogUtils.e("welsatro_ad", "Sdk init fail! Please init sdk in the app application!");
            return;
        } else if (context == null) {
            if (onStreamAdLoadListener != null) {
                onStreamAdLoadListener.onAdLoadFail(10004, "Parameter context cannot be null!");
            }
            LogUtils.e("welsatro_ad", "Parameter context cannot be null!");
        } else if (onStreamAdLoadListener == null) {
            LogUtils.e("welsatro_ad", "Parameter onRewardAdLoadListener cannot be null!");
        } else if (TextUtils.isEmpty(positionId) || TextUtils.isEmpty(extra)) {
            onStreamAdLoadListener.onAdLoadFail(10003, "Parameter positionId cannot be null!");
            LogUtils.e("welsatro_ad", "Parameter positionId cannot be empty!");
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            lastStreamClickTime = currentTimeMillis;
            // The window is measured from the last accepted request, because a rejected call
            // returns before lastStreamRequestTime is updated. Example: an accepted call at t=1000
            // and a second call at t=1400 give a gap of 400, which is under 600, so the second
            // call gets 10006 and a call at t=1650 is accepted (gap 650).
            if (currentTimeMillis - lastStreamRequestTime < 600) {
                LogUtils.w("welsatro_ad", "您点击太快了！");
                onStreamAdLoadListener.onAdLoadFail(10006, "您点击太快了！");
                return;
            }
            lastStreamRequestTime = currentTimeMillis;

            // The same reqId is used for both statistics reports and for the ad request, which
            // ties the events to a single request.
            String reqId = AdApi.getReqId();

            AdStatistics.StatisticsManager.getInstance();
            // The event is reported twice with identical arguments, once with each value of the
            // first flag.
            AdStatistics.report(true,
                    "view_material",
                    "请求视频流广告",
                    reqId,
                    "request_stream",
                    "20");
            AdStatistics.StatisticsManager.getInstance();
            AdStatistics.report(false,
                    "view_material",
                    "请求视频流广告",
                    reqId,
                    "request_stream",
                    "20");

            // The two numeric codes are passed through to AdRequester unchanged. A failure from
            // the requester reaches the caller with its own code and message; a success continues
            // in onAdLoadSuccess.
            new AdRequester().requestAd(reqId, positionId, extra, 10014, 10015, new OnDoubleTaskResultListener() {
                @Override
                public void onAdLoadSuccess(PreLoadEntity preLoadEntity) {
                    l.a.b_2 observable;

                    LogUtils.d("welsatro_ad", "AdLoader loadStreamAd onAdLoadSuccess isRw : " + preLoadEntity.isRw);
                    boolean isRw = preLoadEntity.isRw;
                    List<PreLoadEntity.PlanInfo> list = preLoadEntity.position_info;
                    d.c(context, "context");
                    d.c(onStreamAdLoadListener, "onStreamAdLoadListener");
                    // A null or empty plan list is turned into an error observable rather than
                    // reported directly, so the caller hears about it through the observer's
                    // onError with code 10013.
                    if (list == null || list.isEmpty()) {
                        observable = StreamAdRenderer.error("data is null");
                    } else {
                        LogUtils.d("welsatro_ad", "---------------------------" + list.size());
                        // The plan list becomes the source of the chain, and the renderer's
                        // LoadFunction, given the entity, context, isRw flag and listener,
                        // produces the items the observer below receives.
                        l.a.b_2 source = new l.a.m.e.a.e<>(list).c(l.a.h.a.a_2.a());
                        g scheduler = l.a.h.a.a_2.a();
                        observable = new j_2<>(source, scheduler).b(
                                new StreamAdRenderer.LoadFunction<>(preLoadEntity, context, isRw, onStreamAdLoadListener));
                    }
                    if (observable != null) {
                        // The observer is created anew for each load and captures preLoadEntity
                        // and the listener. Every onNext call produces its own callback to the
                        // listener.
                        observable.c(l.a.h.a.a_2.a()).a(new f<Object>() {
                            @Override
                            public final void onNext(Object obj) {
                                // A fresh StreamAdData is built for each emission. The
                                // template-render flag is set before the type check, but the
                                // object reaches the listener only in the self-data branch.
                                StreamAdData adData = new StreamAdData();
                                adData.setIsTemplateRender(preLoadEntity.is_template_render);
                                // Only a PlanInfo item with self data is delivered as a
                                // self-rendered ad (type 0). Any other item is reported to the
                                // listener as 10012.
                                if (obj instanceof PreLoadEntity.PlanInfo && ((PreLoadEntity.PlanInfo) obj).self_data != null) {
                                    LogUtils.i("welsatro_ad", "视频流开始渲染自营");
                                    adData.setAdType(0);
                                    PreLoadEntity.PlanInfo planInfo = (PreLoadEntity.PlanInfo) obj;
                                    PreLoadEntity.PlanInfo.SelfData selfData = planInfo.self_data;
                                    // Each field is copied only when it is present, so missing
                                    // material leaves the StreamAdData defaults in place.
                                    if (selfData != null) {
                                        PreLoadEntity.MaterialContent materialContent = selfData.material_content;
                                        if (materialContent != null) {
                                            String logo = materialContent.logo;
                                            if (logo != null) {
                                                adData.setAdLogo(logo);
                                            }
                                        }
                                        materialContent = selfData.material_content;
                                        if (materialContent != null) {
                                            String name = materialContent.name;
                                            if (name != null) {
                                                adData.setAdTitle(name);
                                            }
                                        }
                                        materialContent = selfData.material_content;
                                        if (materialContent != null) {
                                            String desc = materialContent.desc;
                                            if (desc != null) {
                                                adData.setAdDesc(desc);
                                            }
                                        }
                                        materialContent = selfData.material_content;
                                        if (materialContent != null) {
                                            PreLoadEntity.MaterialContent.AdInfoData adInfoDataLocal = materialContent.view_info;
                                            if (adInfoDataLocal != null) {
                                                if (adInfoDataLocal != null) {
                                                    String buttonText = adInfoDataLocal.botton_title;
                                                    if (buttonText != null) {
                                                        adData.setAdButtonText(buttonText);
                                                    }
                                                }
                                                // show_time and highlight_time are copied without a
                                                // null check of their own, unlike the string fields
                                                // around them.
                                                if (adInfoDataLocal != null)
                                                    adData.setShowTime(adInfoDataLocal.show_time);
                                                if (adInfoDataLocal != null)
                                                    adData.setHighlightTime(adInfoDataLocal.highlight_time);
                                                if (adInfoDataLocal != null) {
                                                    String buttonColor = adInfoDataLocal.botton_color;
                                                    if (buttonColor != null) {
                                                        adData.setButtonColor(buttonColor);
                                                    }
                                                }
                                                if (adInfoDataLocal != null) {
                                                    String buttonTitleColor = adInfoDataLocal.botton_title_color;
                                                    if (buttonTitleColor != null) {
                                                        adData.setButtonTitleColor(buttonTitleColor);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // selfData and planInfo are attached even when they are
                                    // incomplete, and the listener receives the ad either way.
                                    adData.setDataEntity(selfData);
                                    adData.setPlanInfo(planInfo);
                                    onStreamAdLoadListener.onAdLoaded(adData);
                                    return;
                                }
                                onStreamAdLoadListener.onAdLoadFail(10012, "没有请求到有效的数据");
                            }

                            @Override
                            public final void onError(Throwable throwable) {
                                // Renderer failures and the empty-list error built above both end
                                // here, with code 10013 and the throwable's message.
                                onStreamAdLoadListener.onAdLoadFail(10013, throwable.getMessage());
                                LogUtils.e("welsatro_ad", "视频流渲染失败 ： " + throwable.getMessage());
                            }

                            // The disposable is not stored, so this code cannot cancel the chain;
                            // it runs until it completes or fails.
                            @Override
                            public final void onSubscribe(l.a.j.b_2 disposable) {
                            }

                            @Override
                            public final void onComplete() {
                                // Completion is only logged. The listener hears from onNext or
                                // onError, so a chain that completes without emitting leaves the
                                // caller without a callback.
                                LogUtils.i("welsatro_ad", "视频流渲染终结");
                            }
                        });
                    }
                }

                @Override
                public void onAdLoadFail(int code, String message) {
                    onStreamAdLoadListener.onAdLoadFail(code, message);
                }
            });
        }
    }

    /**
     * Guards reward loads only. loadRewardAd sets it just before the network request, and every
     * terminal path of that request clears it through clearLoading.
     */
    private static boolean isLoading = false;

    /**
     * Always returns false; the return value carries no information and callers only rely on the
     * side effect of resetting the flag.
     */
    public static boolean clearLoading() {
        isLoading = false;
        return false;
    }

    /**
     * Reward debounce timestamps, kept separately from the stream ones so the two ad types do not
     * block each other.
     */
    private static long lastRewardClickTime = 0L, lastRewardRequestTime = 0L;

    /**
     * Unlike loadStreamAd, the debounce and the loading check run before the argument checks, and
     * extra is not required. A call rejected later for a null activity or empty positionId has
     * therefore already moved lastRewardRequestTime forward, so a valid retry within 600 ms gets
     * 10006.
     */
    public static void loadRewardAd(Activity activity, String positionId, String extra,
                                    OnRewardVideoADListener onRewardVideoADListener) {
        if (!WelsatroAdSdk.isInitialized) {
            if (onRewardVideoADListener != null) {
                onRewardVideoADListener.onError(10001, "Sdk init fail! Please init sdk in the app application!");

            }
            LogUtils.e("welsatro_ad", "Sdk init fail! Please init sdk in the app application!");
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        lastRewardClickTime = currentTimeMillis;
        if (currentTimeMillis - lastRewardRequestTime < 600) {
            LogUtils.w("welsatro_ad", "您点击太快了！");
            if (onRewardVideoADListener != null) {
                onRewardVideoADListener.onError(10006, "您点击太快了！");
            }
            return;
        }
        lastRewardRequestTime = currentTimeMillis;
        // A second reward load while one is in flight is refused with 10008. Because
        // lastRewardRequestTime was already updated, the refused call also restarts the 600 ms
        // window.
        if (isLoading) {
            LogUtils.w("welsatro_ad", "Sdk is loading! Please wait!");
            if (onRewardVideoADListener != null) {
                onRewardVideoADListener.onError(10008, "Sdk is loading! Please wait!");
            }
            return;
        }
        if (activity == null) {
            if (onRewardVideoADListener != null) {
                onRewardVideoADListener.onError(10004, "Parameter activity cannot be null!");
            }
            LogUtils.e("welsatro_ad", "Parameter activity cannot be null!");
        } else if (onRewardVideoADListener == null) {
            LogUtils.e("welsatro_ad", "Parameter onRewardAdLoadListener cannot be null!");
        } else if (TextUtils.isEmpty(positionId)) {
            onRewardVideoADListener.onError(10003, "Parameter positionId cannot be null!");
            LogUtils.e("welsatro_ad", "Parameter positionId cannot be empty!");
        } else if (AdCache.getInstance().rewardCache.size() > 9) {
            onRewardVideoADListener.onError(10051, "超过最大缓存数量，请将缓存展示后再请求。");
            LogUtils.e("welsatro_ad", "超过最大缓存数量，请将缓存展示后再请求。");
        } else {
            // The flag is set only after every check has passed, so a rejected call can never
            // leave it stuck on.
            isLoading = true;
            String reqId = AdApi.getReqId();
            AdStatistics.StatisticsManager.getInstance();
            AdStatistics.report(true,
                    "view_material",
                    "请求激励视频广告",
                    reqId,
                    "request_reward",
                    "30");
            AdStatistics.StatisticsManager.getInstance();
            AdStatistics.report(false,
                    "view_material",
                    "请求激励视频广告",
                    reqId,
                    "request_reward",
                    "30");

            // A requester failure clears the loading flag before forwarding the code and message,
            // so the caller may retry from inside onError.
            new AdRequester().requestAd(reqId, positionId, extra, 11013, 11011, new OnDoubleTaskResultListener() {
                @Override
                public void onAdLoadSuccess(PreLoadEntity preLoadEntity) {
                    l.a.b_2 observable;

                    LogUtils.d("welsatro_ad", "AdLoader loadRewardAd onAdLoadSuccess isRw : " + preLoadEntity.isRw);
                    boolean isRw = preLoadEntity.isRw;
                    List<PreLoadEntity.PlanInfo> list = preLoadEntity.position_info != null ? preLoadEntity.position_info : new ArrayList<>();
                    d.c(activity, "context");
                    d.c(list, "adInfo");
                    d.c(onRewardVideoADListener, "onRewardVideoADListener");
                    // A missing list counts as empty. The empty-list case is routed to the error
                    // path, so the listener is told through onError and the loading flag is
                    // cleared there.
                    if (list.isEmpty()) {
                        observable = RewardAdRenderer.error("Data is null or empty.");
                    } else {
                        LogUtils.d("welsatro_ad", "---------------------------本次瀑布流广告数量 : " + list.size());
                        // As in the stream path, the plan list feeds the chain and the reward
                        // renderer's LoadFunction produces the items handed to onNext.
                        l.a.b_2 source = new l.a.m.e.a.e<>(list).c(l.a.h.a.a_2.a());
                        g scheduler = l.a.h.a.a_2.a();
                        observable = new j_2<>(source, scheduler).b(
                                new RewardAdRenderer.LoadFunction<>(preLoadEntity, activity, isRw, onRewardVideoADListener));
                    }
                    if (observable != null) {

                        observable.c(l.a.h.a.a_2.a()).a(new f<Object>() {

                            @Override
                            public void onComplete() {
                                clearLoading();
                                LogUtils.i("welsatro_ad", "激励视频渲染终结");
                            }

                            @Override
                            public void onSubscribe(l.a.j.b_2 disposable) {
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                LogUtils.e("welsatro_ad", "激励视频渲染失败");
                                AdStatistics.StatisticsManager.getInstance();
                                // The failure is reported to statistics under the same reqId
                                // before the listener is told, and the listener always gets code
                                // 10012 whatever the throwable was.
                                AdStatistics.reportWithMessage(true,
                                        "view_material",
                                        "请求失败",
                                        reqId,
                                        "request_fail",
                                        "code=11012message=激励视频渲染失败",
                                        "-100");
                                onRewardVideoADListener.onError(10012, throwable.getMessage());
                                clearLoading();
                            }

                            @Override
                            public void onNext(Object obj) {
                                // The flag is cleared on the first emission, before the cache
                                // check, so a new loadRewardAd may start while this chain is still
                                // emitting.
                                clearLoading();
                                // Emissions that are not a RewardLevelEntity are dropped without
                                // any callback.
                                if (obj instanceof RewardLevelEntity) {
                                    RewardLevelEntity rewardEntity = (RewardLevelEntity) obj;
                                    AdCache cache = AdCache.getInstance();
                                    RewardAdData adData = null;
                                    // The cache limit is checked again because it can change
                                    // between the request and the result; each emission that
                                    // passes adds one entry.
                                    if (!(cache.rewardCache.size() > 9)) {
                                        // The key is the current time in milliseconds as a string.
                                        // It is stored in the RewardAdData through setIdd, which
                                        // is the only link from the returned object to the cached
                                        // entity.
                                        String cacheKey = String.valueOf(System.currentTimeMillis());
                                        cache.rewardCache.put(cacheKey, rewardEntity);
                                        RewardAdData newData = new RewardAdData();
                                        newData.setIdd(cacheKey);
                                        adData = newData;
                                    }
                                    if (adData != null) {
                                        onRewardVideoADListener.onADLoad(adData);
                                        return;
                                    }
                                    // Reached only when the cache filled up while the request was
                                    // running; the entity is not stored and the caller gets the
                                    // same 10051 error as at the start.
                                    onRewardVideoADListener.onError(10051, "超过最大缓存数量，请将缓存展示后再请求。");
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdLoadFail(int code, String message) {
                    clearLoading();
                    onRewardVideoADListener.onError(code, message);
                }
            });
        }
    }

    /**
     * Splash loads have no debounce and no loading flag, so repeated calls each start a request.
     * The container is checked before the activity, and extra is passed on without any check.
     */
    public static void loadSplashAd(Activity activity, final FrameLayout frameLayout, String positionId,
                                    String extra, OnSplashLoadListener onSplashLoadListener) {
        if (WelsatroAdSdk.isInitialized) {
            if (frameLayout == null) {
                if (onSplashLoadListener != null) {
                    onSplashLoadListener.onError(10002, "Parameter frameLayout cannot be null!");
                }
                LogUtils.e("welsatro_ad", "Parameter frameLayout cannot be null!");
            } else if (activity == null) {
                if (onSplashLoadListener != null) {
                    onSplashLoadListener.onError(10004, "Parameter activity cannot be null!");
                }
                LogUtils.e("welsatro_ad", "Parameter activity cannot be null!");
            } else if (onSplashLoadListener == null) {
                LogUtils.e("welsatro_ad", "Parameter onSplashLoadListener cannot be null!");
            } else if (TextUtils.isEmpty(positionId)) {
                onSplashLoadListener.onError(10003, "Parameter positionId cannot be null!");
                LogUtils.e("welsatro_ad", "Parameter positionId cannot be empty!");
            } else {
                // As for the other ad types, one reqId links the two request reports with the ad
                // request.
                String reqId = AdApi.getReqId();
                AdStatistics.StatisticsManager.getInstance();
                AdStatistics.report(true,
                        "view_material",
                        "请求开屏广告",
                        reqId,
                        "request_splash",
                        "40");
                AdStatistics.StatisticsManager.getInstance();
                AdStatistics.report(false,
                        "view_material",
                        "请求开屏广告",
                        reqId,
                        "request_splash",
                        "40");

                new AdRequester().requestAd(reqId, positionId, extra, 11022, 11021, new OnDoubleTaskResultListener() {

                    @Override
                    public void onAdLoadSuccess(PreLoadEntity preLoadEntity) {
                        LogUtils.d("welsatro_ad", "AdLoader loadSplashAd onAdLoadSuccess isRw : " + preLoadEntity.isRw);
                        // The entity's timeout and plan list are passed along with the caller's
                        // listener, and the outcome comes back through the inner
                        // OnSplashRequestListener. Errors from it are forwarded unchanged.
                        SplashAdRequester.requestSplash(activity, preLoadEntity.isRw, preLoadEntity.lianmeng_timeout,
                                preLoadEntity, preLoadEntity.position_info,
                                onSplashLoadListener, new OnSplashRequestListener() {

                                    @Override
                                    public void onAdLoaded(SplashLevelEntity splashLevelEntity) {
                                        LogUtils.d("welsatro_ad", splashLevelEntity != null ? "开屏广告请求结束 : " + splashLevelEntity.putSource : "开屏广告请求结束");
                                        // Only a plan whose putSource is "self" is rendered here.
                                        // Any other source gets no further handling and no
                                        // listener call in this method.
                                        if (splashLevelEntity.putSource.equals("self")) {
                                            // One SplashAdHelper is created lazily and reused by
                                            // every splash load, so each load replaces its
                                            // countDownView with the one from the newly inflated
                                            // layout.
                                            if (SplashAdHelper.instance == null)
                                                SplashAdHelper.instance = new SplashAdHelper();

                                            SplashAdHelper instance = SplashAdHelper.instance;

                                            // The countdown length comes from the whole entity,
                                            // not from the chosen plan, and is clamped further
                                            // down.
                                            int selfCountdownTime = preLoadEntity.self_countdown_time;
                                            PreLoadEntity.PlanInfo planInfo = splashLevelEntity.planInfo;

                                            Fragment supportFragment = null;
                                            android.app.Fragment fragment = null;
                                            // The layout is inflated with no parent and then added
                                            // by hand, so the container always ends up holding
                                            // only this splash view.
                                            View view = LayoutInflater.from(frameLayout.getContext()).inflate(R.layout.splash_view, null);
                                            ImageView iv_splash = view.findViewById(R.id.iv_splash);
                                            instance.countDownView = view.findViewById(R.id.tv_count_down);

                                            if (frameLayout.getVisibility() != View.VISIBLE) {
                                                frameLayout.setVisibility(View.VISIBLE);
                                            }
                                            // Earlier children are removed before the splash view
                                            // is added, so a repeated load does not stack views.
                                            frameLayout.removeAllViews();
                                            frameLayout.addView(view);

                                            // The view is already attached at this point, so when
                                            // the material turns out to be missing the container
                                            // still shows the empty splash layout.
                                            PreLoadEntity.PlanInfo.SelfData selfData = planInfo.self_data;

                                            PreLoadEntity.MaterialContent materialContent = selfData != null ? selfData.material_content : null;
                                            if (materialContent != null) {
                                                String img_url = materialContent.cover_img;
                                                String jump_url = materialContent.jump_url;

                                                // Picks the image request manager bound to the fragment or activity hosting the container
                                                l_2 retriever = b.e.a.b_2.c(frameLayout.getContext());
                                                Objects.requireNonNull(retriever);
                                                h requestManager;
                                                // If i_2.g() is true here, or the container's
                                                // context gives no Activity, the application context
                                                // is used. Otherwise the code looks for the fragment
                                                // that hosts the container.
                                                if (!i_2.g()) {
                                                    Objects.requireNonNull(frameLayout.getContext(),
                                                            "Unable to obtain a request manager for a view without a Context");
                                                    Activity hostActivity = l_2.a(frameLayout.getContext());
                                                    if (hostActivity != null) {
                                                        if (hostActivity instanceof FragmentActivity) {
                                                            FragmentActivity fragmentActivity = (FragmentActivity) hostActivity;
                                                            // The lookup table is cleared before it is filled
                                                            // from the activity's current fragments and cleared
                                                            // again after the walk, so it holds no view or
                                                            // fragment references between loads.
                                                            retriever.f.clear();
                                                            l_2.c(fragmentActivity.getSupportFragmentManager().getFragments(), retriever.f);
                                                            View contentView = fragmentActivity.findViewById(android.R.id.content);
                                                            // Walks from the container up through its parents
                                                            // toward the activity's content view. It stops at
                                                            // the first view that maps to a fragment, or when a
                                                            // parent is not a View.
                                                            for (View current = frameLayout; !current.equals(contentView); current = (View) current.getParent()) {
                                                                supportFragment = retriever.f.get(current);
                                                                if (supportFragment != null || !(current.getParent() instanceof View)) {
                                                                    break;
                                                                }
                                                            }
                                                            retriever.f.clear();
                                                            // When a hosting fragment is found, its context,
                                                            // child fragment manager and visibility are used,
                                                            // unless i_2.g() is now true, in which case its
                                                            // application context is used. With no hosting
                                                            // fragment, the activity itself is used.
                                                            if (supportFragment != null) {
                                                                // This throws when the fragment has no context. The
                                                                // exception is raised inside the splash callback,
                                                                // not returned to the caller as a listener error.
                                                                Objects.requireNonNull(supportFragment.getContext(),
                                                                        "You cannot start a load on a fragment before it is attached or after it is destroyed");
                                                                if (i_2.g()) {
                                                                    requestManager = retriever.f(supportFragment.getContext().getApplicationContext());
                                                                } else {
                                                                    FragmentManager childFragmentManager = supportFragment.getChildFragmentManager();
                                                                    requestManager = retriever.k(supportFragment.getContext(), childFragmentManager,
                                                                            supportFragment, supportFragment.isVisible());
                                                                }
                                                            } else {
                                                                requestManager = retriever.g(fragmentActivity);
                                                            }
                                                        } else {
                                                            // Activities that are not FragmentActivity go
                                                            // through the same walk, but against the framework
                                                            // fragment manager and its own table.
                                                            retriever.g.clear();
                                                            retriever.b(hostActivity.getFragmentManager(), retriever.g);
                                                            View contentView = hostActivity.findViewById(android.R.id.content);
                                                            for (View current = frameLayout; !current.equals(contentView); current = (View) current.getParent()) {
                                                                fragment = retriever.g.get(current);
                                                                if (fragment != null || !(current.getParent() instanceof View)) {
                                                                    break;
                                                                }
                                                            }
                                                            retriever.g.clear();
                                                            if (fragment == null) {
                                                                requestManager = retriever.e(hostActivity);
                                                            } else {
                                                                // A framework fragment without an activity stops the
                                                                // load with an IllegalArgumentException instead of
                                                                // an error code.
                                                                if (fragment.getActivity() == null) {
                                                                    throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
                                                                }
                                                                if (!i_2.g()) {
                                                                    android.app.FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                                                                    requestManager = retriever.d(fragment.getActivity(), childFragmentManager,
                                                                            fragment, fragment.isVisible());
                                                                } else {
                                                                    requestManager = retriever.f(fragment.getActivity().getApplicationContext());
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        requestManager = retriever.f(frameLayout.getContext().getApplicationContext());
                                                    }
                                                } else {
                                                    requestManager = retriever.f(frameLayout.getContext().getApplicationContext());
                                                }
                                                // The cover image URL goes to the selected request
                                                // manager together with iv_splash.
                                                requestManager.j(img_url).v(iv_splash);

                                                AdStatistics.StatisticsManager.getInstance();
                                                // Exposure is reported as soon as the image request
                                                // is issued, using the plan's own isRw flag and ad
                                                // type.
                                                AdStatistics.reportPlan(planInfo.isRw,
                                                        "view_material",
                                                        "开屏图片曝光",
                                                        "ad_show",
                                                        planInfo.getAd_type(),
                                                        planInfo);

                                                // The skip view and the image get separate handlers.
                                                // Only the skip handler receives the caller's
                                                // listener, and only the image handler receives the
                                                // jump URL and the container.
                                                instance.countDownView.setOnClickListener(new SplashAdHelper.SkipClickListener(instance, planInfo, onSplashLoadListener));
                                                iv_splash.setOnClickListener(new SplashAdHelper.SplashClickListener(instance, jump_url, planInfo, frameLayout));

                                                // A missing, zero or negative countdown from the
                                                // server becomes 3 seconds. Example:
                                                // self_countdown_time 0 shows "跳过3S" and gives a
                                                // limit of 3 ticks.
                                                if (selfCountdownTime <= 0) {
                                                    selfCountdownTime = 3;
                                                }
                                                instance.countDownView.setText("跳过" + selfCountdownTime + "S");
                                                LogUtils.d("welsatro_ad", "开始倒计时");
                                                // One tick per second, limited to the countdown length
                                                TimeUnit unit = TimeUnit.SECONDS;
                                                g computation = l.a.o.a_2.a;
                                                Objects.requireNonNull(unit, "unit is null");
                                                Objects.requireNonNull(computation, "scheduler is null");
                                                l.a.m.e.a.f interval = new l.a.m.e.a.f(Math.max(0L, 1L), Math.max(0L, 1L), unit, computation);
                                                // The limit is the clamped countdown and is
                                                // therefore at least 1, so the check below cannot
                                                // throw.
                                                long count = selfCountdownTime;
                                                if (count < 0L) {
                                                    throw new IllegalArgumentException("count >= 0 required but it was " + count);
                                                }
                                                // CountdownObserver receives the shared helper, the
                                                // total seconds, the plan and the listener, so the
                                                // countdown handling and the skip handler both act
                                                // on the same helper state.
                                                new k_2<>(interval, count).c(l.a.h.a.a_2.a())
                                                        .a(new SplashAdHelper.CountdownObserver(instance, selfCountdownTime, planInfo, onSplashLoadListener));
                                            } else {
                                                // Reached when the plan has no self data or no
                                                // material content. No image, click handlers or
                                                // countdown are set up.
                                                onSplashLoadListener.onError(10012, "没有请求到有效的数据");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        // Errors from SplashAdRequester keep their original code
                                        // and message.
                                        onSplashLoadListener.onError(code, message);
                                    }
                                });
                    }

                    @Override
                    public void onAdLoadFail(int code, String message) {
                        // Requester failures also pass through unchanged, just as in the stream
                        // and reward paths.
                        onSplashLoadListener.onError(code, message);
                    }
                });
            }
        } else {
            // With the SDK not initialized, no argument is checked; only the listener, when
            // present, gets 10001.
            if (onSplashLoadListener != null) {
                onSplashLoadListener.onError(10001, "Sdk init fail! Please init sdk in the app application!");
            }
            LogUtils.e("welsatro_ad", "Sdk init fail! Please init sdk in the app application!");
        }
    }
}
