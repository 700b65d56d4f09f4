/*
 * Holds the data and views for one immersive stream ad and drives it on screen. A caller fills the
 * fields through the setters and setDataEntity, then calls bindAd. bindAd inflates either the
 * template or the self-render layout, collects the clickable views and, for type 0 ads, builds a
 * VideoPlayer in the given container through initPlayer. Taps go through clickListener, which
 * toggles playback, starts or steers an app download through DownloadManager2, or opens
 * SWebViewActivity; download states come back through update. The host forwards lifecycle and
 * attach events to the public on* methods, while the player reports its own state through the
 * listener methods, which send statistics and notify OnStreamAdShowListener.
 */
package com.welsatro.ad.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.welsatro.ad.R;
import com.welsatro.ad.WelsatroAdSdk;
import com.welsatro.ad.callback.OnAdDownloadListener;
import com.welsatro.ad.callback.OnStreamAdShowListener;
import com.welsatro.ad.callback.SOnWindowVisibilityChangeListener;
import com.welsatro.ad.network.apirequest.entity.PreLoadEntity;
import com.welsatro.ad.network.utils.ImageTransformation;
import com.welsatro.ad.network.utils.LogUtils;
import com.welsatro.ad.sdk.entity.DownloadStatus;
import com.welsatro.ad.statistics.AdStatistics;
import com.welsatro.ad.utils.DensityUtils;
import com.welsatro.ad.vdplayer.PlayerException;
import com.welsatro.ad.vdplayer.VideoPlayer;
import com.welsatro.ad.widget.WindowSensitiveTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类 <code>StreamAdData</code> 描述：沉浸流广告数据信息实现类
 */
public final class StreamAdData
        implements
        OnAdDownloadListener,
        VideoPlayer.PlayerStateListener,
        VideoPlayer.PlayerLifecycleListener,
        VideoPlayer.PlayerPositionListener {

    /**
     * Set on each bindAd call and used to load drawables, load the logo and start
     * SWebViewActivity.
     */
    private Context context;
    /**
     * 广告信息组件
     */
    private View adView;
    /**
     * 视频播放器
     */
    private VideoPlayer player;
    /**
     * 布局加载工具
     */
    private LayoutInflater inflater;
    /**
     * 广告监听器
     */
    private OnStreamAdShowListener listener;
    /**
     * 广告素材数据信息
     */
    private PreLoadEntity.PlanInfo.SelfData selfData;
    /**
     * 广告计划信息
     */
    private PreLoadEntity.PlanInfo planInfo;
    /**
     * 点击区域视图
     */
    private List<View> viewList = new ArrayList<>();
    /**
     * 广告标识布局
     */
    private WindowSensitiveTextView adFlagView;
    /**
     * 广告素材类型
     */
    private int adType = -1;
    /**
     * 广告Logo地址(图标)
     */
    private String adLogo;
    /**
     * 广告标题
     */
    private String adTitle;
    /**
     * 广告描述
     */
    private String adDesc;
    /**
     * 广告标签按钮文本
     */
    private String adButtonText;
    /**
     * 广告标签按钮背景颜色
     */
    private String buttonColor = null;
    /**
     * 广告标签按钮标题颜色
     */
    private String buttonTitleColor = null;
    /**
     * 标签按钮显示延迟时长
     */
    private int showTime;
    /**
     * 按钮高亮显示延迟时长
     */
    private int highlightTime;
    /**
     * 是否为应用下载类型
     */
    private boolean appDownload = false;
    /**
     * 点击跳转连接
     */
    private String targetLink = "";
    /**
     * Logo控件
     */
    private ImageView logoView;
    /**
     * 主标题控件
     */
    private TextView titleView;
    /**
     * 描述控件
     */
    private TextView descView;
    /**
     * 点击按钮(下载、跳转Web等)控件
     */
    private TextView buttonView;
    /**
     * 界面数据信息加载和按钮动画处理
     */
    private Handler handler;
    /**
     * Created on the first initPlayer run and reused on later binds, so the TranslateAnimation it
     * captured is the one built in that first run.
     */
    private Runnable showInfoTask;
    /**
     * Method reference to updateButtonBackground, also created once and kept across binds; bindAd
     * removes any pending post of it before it can be posted again.
     */
    private Runnable highlightTask;
    /**
     * 视频封面图
     */
    private ImageView coverImage;
    /**
     * 广告下载状态信息集合
     */
    private DownloadStatus downloadInfo;
    /**
     * 广告下载状态码
     */
    private int statusCode = 130;
    /**
     * view渲染类型
     */
    private final int selfRenderType = 200, templateRenderType = 201;
    /**
     * 是否为模板渲染,默认为自渲染模板,0:自渲染;1:模板渲染
     */
    private int templateType;
    /**
     * Starts as the template value and is overwritten by bindAd from templateType, so before
     * bindAd runs, update treats the ad as template-rendered.
     */
    private int renderType = templateRenderType;
    /**
     * completed gates the statistics: onStarted reports start and load events only until the first
     * onCompleted, and onCompleted reports end_play only the first time.
     */
    private boolean completed = false, started = false, destroyed = false;
    /**
     * 声音控制按钮组件
     */
    private ImageView voiceControlView;
    /**
     * 是否显示声音控制按钮
     */
    private boolean voiceControlVisible = false;
    /**
     * 是否静音
     */
    private boolean muted = false;
    /**
     * 暂停图标
     */
    private ImageView pauseIcon;
    /**
     * 视频、图片是否暂停播放
     */
    private boolean paused = false;
    /**
     * Together with clickTime this is a 300 ms debounce in clickListener. If a click is accepted
     * at 800, a click at 1000 (gap 200) is dropped and lastClickTime stays 800, so a click at 1150
     * (gap 350) is accepted.
     */
    private long lastClickTime = 0;
    private long clickTime = 0;
    /**
     * 广告下载进度
     */
    private int downloadProgress = 0;

    /**
     * 绑定流广告视图
     *
     * @param frameLayout               父布局容器
     * @param onStreamAdShowListener    广告交互监听器
     */
    public final void bindAd(Context context, FrameLayout frameLayout, List<View> clickableViews, OnStreamAdShowListener onStreamAdShowListener) {
        // Expects setAdType, setIsTemplateRender, setDataEntity, setPlanInfo and the text setters
        // to have run, since the layout choice, player creation and button text here all read
        // those fields.
        LogUtils.i("welsatro_ad", "bindAd()");
        // The handler is bound to the main looper, so delayed button tasks touch views on the UI
        // thread. Tasks still pending from an earlier bind are dropped first. Handler, context,
        // listener and inflater are assigned even when the null check below fails.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.listener = onStreamAdShowListener;
        viewList.clear();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new pause icon is made on every bind, but only initPlayer adds it to the container;
        // for other ad types it stays detached.
        pauseIcon = new ImageView(context);
        if (null != frameLayout && null != onStreamAdShowListener) {
            // Value 1 picks the template layout, whose logo, title, description, button and root
            // all become click targets; any other value, including the default 0, takes the
            // self-render branch.
            if (templateType == 1) {//模板渲染
                renderType = templateRenderType;
                adView = inflater.inflate(R.layout.stream_ad_info_layout, null);
                logoView = adView.findViewById(R.id.img_logo);
                titleView = adView.findViewById(R.id.text_title);
                descView = adView.findViewById(R.id.text_desc);
                buttonView = adView.findViewById(R.id.text_btn);
                adFlagView = adView.findViewById(R.id.tv_ad_flag);
                voiceControlView = adView.findViewById(R.id.iv_voice_control);
                viewList.add(logoView);
                viewList.add(titleView);
                viewList.add(descView);
                viewList.add(buttonView);
                viewList.add(adView);
            } else {//自渲染
                adView = inflater.inflate(R.layout.stream_ad_info_self_layout, null);
                adFlagView = adView.findViewById(R.id.tv_s_ad_flag);
                voiceControlView = adView.findViewById(R.id.iv_voice_control);
                // In self-render mode the caller decides what is clickable; a null or empty list
                // adds nothing, leaving just the container that is added further down.
                if (clickableViews != null && clickableViews.size() > 0) {
                    viewList.addAll(clickableViews);
                }
                renderType = selfRenderType;
            }
            // Pauses a playing video when the flag view leaves the window. On return it resumes
            // only if pausePlayer set the paused flag, so this listener does not resume playback
            // that was paused some other way.
            adFlagView.setOnWindowVisibilityChangeListener(new SOnWindowVisibilityChangeListener() {
                @Override
                public void onViewGone() {
                    if (player != null && player.mediaPlayer.isPlaying()) {
                        pausePlayer();
                    }
                }

                @Override
                public void onViewVisible() {
                    if (paused) {
                        resumePlayer();
                    }
                }
            });
            // Sound state resets on each bind, in step with initPlayer passing 0, the value the
            // toggle below uses for sound on.
            muted = false;
            if (voiceControlVisible) {
                voiceControlView.setVisibility(View.VISIBLE);
                // The toggle switches between setPlayerMute(1) with the mute icon and
                // setPlayerMute(0) with the voice icon, keeping muted in step; before a player
                // exists a tap does nothing.
                voiceControlView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (player == null) {
                            return;
                        }
                        if (muted) {
                            player.setPlayerMute(0);
                            voiceControlView.setImageResource(R.drawable.icon_inspire_voice);
                            muted = false;
                        } else {
                            player.setPlayerMute(1);
                            voiceControlView.setImageResource(R.drawable.icon_inspire_mute);
                            muted = true;
                        }
                    }
                });
            }
            // The container is added last for both layouts; clickListener treats a tapped
            // FrameLayout as the video surface for pause toggling.
            viewList.add(frameLayout);
            // Removes the cover image, pause icon and ad view an earlier bind added, before
            // initPlayer adds new ones.
            frameLayout.removeAllViews();
            // Only type 0 gets a player, pause icon, cover and overlay here, and only initPlayer
            // sets click listeners, so for other types no views are wired to clickListener by this
            // class.
            if (adType == 0) {//视频
                initPlayer(frameLayout);
            }
        } else {
            LogUtils.e("welsatro_ad", "Please ensure that frameLayout and onStreamAdShowListener are not null");
            return;
        }
    }

    /**
     * 初始化视频播放器
     *
     * @param frameLayout 视频内容容器
     */
    private void initPlayer(FrameLayout frameLayout) {
        // Called from bindAd for type 0 after viewList and adView are ready; selfData must be set,
        // since the video and cover URLs come from its material_content.
        player = new VideoPlayer(frameLayout.getContext());
        player.setCompletedAutoReset(false);
        // This object registers for state, position and current-position events, so onStarted,
        // onCompleted, onPaused and the other callbacks below are driven by this player.
        player.addStateListener(this);
        player.addPositionListener(this);
        player.setResumeStatusBar(false);
        player.setDisplayMode(2);
        player.setOnGetCurrentPositionListener(this);
        player.setFullScreen(true);
        player.setPlayerMute(0);
        player.setDataSource(selfData.material_content.video_url, frameLayout, frameLayout);
        //添加点击区域
        for (int i = 0; i < viewList.size(); i++) {
            // Every collected view, including the container added last in bindAd, shares the
            // single clickListener.
            viewList.get(i).setOnClickListener(clickListener);
        }
        //添加暂停图标
        int defaultWidth = (int) (54 * WelsatroAdSdk.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
        pauseIcon.setBackgroundResource(R.drawable.icon_pause_play);
        pauseIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams mPauseParams = new FrameLayout.LayoutParams(defaultWidth, defaultWidth);
        mPauseParams.gravity = Gravity.CENTER;
        frameLayout.addView(pauseIcon, mPauseParams);
        // Stays hidden until a tap on the container pauses playback; onResumed and
        // onViewDetachedFromWindow hide it again.
        pauseIcon.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(selfData.material_content.cover_img)) {
            String coverImageUrl = selfData.material_content.cover_img;
            if (!TextUtils.isEmpty(coverImageUrl)) {
                //添加视频封面图
                coverImage = new ImageView(frameLayout.getContext());
                coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );
                layoutParams.gravity = Gravity.CENTER;
                frameLayout.addView(coverImage, layoutParams);//加载封面图
                Glide.with(frameLayout.getContext()).load(coverImageUrl).into(coverImage);
            }
        }
        // adView is added last, so its views draw above the video, cover and pause icon.
        frameLayout.addView(adView);
        // Only the template layout has the logo, title, description and button found in bindAd, so
        // texts and the button tasks are set only in that case.
        if (renderType == templateRenderType) {//模板渲染
            Glide.with(context)
                    .load(adLogo)
                    .transform(new ImageTransformation())
                    .into(logoView);
            titleView.setText(adTitle);
            descView.setText(adDesc);
            if (adButtonText != null) {
                // Slides the button up from one full height of itself below its place to its
                // resting position over 800 ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
                translateAnimation.setDuration(800);
                if (showInfoTask == null) {
                    showInfoTask = () -> playButtonAnimation(translateAnimation);
                }
                // showTime and highlightTime are seconds; showTime 3 posts the reveal 3000 ms
                // later, while 0 or a negative value runs it at once.
                if (showTime > 0) {
                    handler.postDelayed(showInfoTask, showTime * 1000);
                } else {
                    showInfoTask.run();
                }
                if (highlightTask == null) {
                    highlightTask = this::updateButtonBackground;
                }
                // The highlight runs on its own timer. If highlightTime is shorter than showTime,
                // the background changes while the button is still hidden, and the later reveal
                // sets the plain corner background over it.
                if (highlightTime > 0) {
                    handler.postDelayed(highlightTask, highlightTime * 1000);
                } else {
                    highlightTask.run();
                }
            }
        }
    }

    /**
     * 类描述：广告点击事件实现类
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shared by every view in viewList; the timestamps are kept across all of them, so the
            // debounce spans different views.
            clickTime = System.currentTimeMillis();
            if ((clickTime - lastClickTime) < 300) {
                LogUtils.w("welsatro_ad", "您点击太快了！");
                return;
            } else {
                lastClickTime = clickTime;
            }
            LogUtils.d("welsatro_ad", "onClick : " + view.getId());
            // For type 0, a tap on a FrameLayout with full_screen_click 0 only toggles pause; any
            // other tap reports a click and then drives the download or opens the landing page.
            if (listener != null && adType == 0) {
                if (selfData.full_screen_click == 0 && view instanceof FrameLayout) {
                    // Toggles on the player directly rather than through pausePlayer, so paused is
                    // left as it was and the visibility listener does not resume a pause made
                    // here.
                    if (player.mediaPlayer.isPlaying()) {
                        pauseIcon.setVisibility(View.VISIBLE);
                        player.pause();
                        LogUtils.d("welsatro_ad", "暂停播放" + pauseIcon.getVisibility());
                    } else {
                        pauseIcon.setVisibility(View.GONE);
                        player.resume();
                        LogUtils.d("welsatro_ad", "继续播放" + pauseIcon.getVisibility());
                    }
                    return;
                }
                // Statistics are initialised right before each report, the same pattern used
                // throughout this class.
                AdStatistics.StatisticsManager.init();
                AdStatistics.reportClick(planInfo.isRw, "click_material", "广告视频点击", "ad_click", planInfo.getAd_type(), planInfo);
                listener.onAdClick(view);
                // Download ads choose from the last status stored by update: 150 resumes, 152
                // pauses, 153 installs the finished file, and any other code, or no status yet,
                // starts a download with this object receiving the status updates.
                if (appDownload) {
                    if (downloadInfo != null) {
                        if (downloadInfo.code == 150) {
                            DownloadManager2.getInstance().resume(planInfo.self_data.plan_id);
                            return;
                        } else if (downloadInfo.code == 152) {
                            DownloadManager2.getInstance().pause(planInfo.self_data.plan_id);
                            return;
                        } else if (downloadInfo.code == 153) {
                            // The install path joins the status name and the file name taken from
                            // targetLink, inside DownloadManager2's downloadDir.
                            ApkInstaller.install(
                                    WelsatroAdSdk.getAppContext(),
                                    new File(DownloadManager2.getInstance().downloadDir,
                                            downloadInfo.name + "_" + ApkInstaller.fileNameOf(targetLink)
                                    )
                            );
                            return;
                        } else {
                            DownloadManager2.getInstance().download(targetLink, planInfo.self_data.plan_id, StreamAdData.this);
                            return;
                        }
                    }
                    DownloadManager2.getInstance().download(targetLink, planInfo.self_data.plan_id, StreamAdData.this);
                    return;
                }
                // The plan is put into the shared AdDataHolder before the web page opens;
                // onDestroy clears that holder.
                AdDataHolder.getInstance().planInfo = planInfo;
                Intent intent = new Intent(context, SWebViewActivity.class);
                intent.putExtra("url", targetLink);
                intent.putExtra("web_source", "drawad");
                context.startActivity(intent);
                return;
            }
            // Type 3 only notifies the listener and reports the click, with no navigation or
            // download. Other types, or a null listener, make a tap do nothing past the debounce.
            if (listener != null && adType == 3) {
                listener.onAdClick(view);
                AdStatistics.StatisticsManager.init();
                AdStatistics.reportClick(planInfo.isRw, "click_material", "广告视频点击", "ad_click", planInfo.getAd_type(), planInfo);
                return;
            }
        }
    };

    /**
     * 开始展示连接文字
     */
    private void playButtonAnimation(TranslateAnimation translateAnimation) {
        // Resets scale to 1 before animating so the button appears at full size on each reveal; a
        // non-empty buttonTitleColor must be a string Color.parseColor accepts, or it throws.
        buttonView.setVisibility(View.VISIBLE);
        buttonView.setScaleX(1.0F);
        buttonView.setScaleY(1.0F);
        buttonView.setText(adButtonText);
        if (!TextUtils.isEmpty(buttonTitleColor)) {
            buttonView.setTextColor(Color.parseColor(buttonTitleColor));
        }
        buttonView.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_video_ads_corner));
        buttonView.startAnimation(translateAnimation);
    }

    /**
     * 按钮高亮：更换按钮背景
     */
    private void updateButtonBackground() {
        // A null or empty buttonColor falls back to the btn_video_ads drawable; otherwise a
        // rounded drawable is built from the parsed color.
        buttonView.setBackground(TextUtils.isEmpty(buttonColor) ? ContextCompat.getDrawable(context, R.drawable.btn_video_ads) : getBackGroundColor(WelsatroAdSdk.getAppContext(), buttonColor));
    }

    /**
     * 获取自定义圆角背景
     *
     * @param buttonColor 背景色
     * @return 圆角背景
     */
    private GradientDrawable getBackGroundColor(Context context, String buttonColor) {
        int r = DensityUtils.dpToPx(context);
        GradientDrawable buttonDrawable = new GradientDrawable();
        // Color.parseColor throws IllegalArgumentException on an unparsable string, so a non-empty
        // buttonColor must be a valid color such as #RRGGBB.
        buttonDrawable.setColor(Color.parseColor(buttonColor));
        buttonDrawable.setCornerRadius(r);
        return buttonDrawable;
    }

    /**
     * Clears paused before resuming, so the visibility listener resumes just the pauses it made
     * itself; with no player, paused is left unchanged.
     */
    private void resumePlayer() {
        if (player != null) {
            paused = false;
            LogUtils.i("welsatro_ad", "resumePlayer()");
            player.resume();
        }
    }

    /**
     * Marks the pause so onViewVisible knows to resume it; the window visibility listener in
     * bindAd is its one caller.
     */
    private void pausePlayer() {
        if (player != null) {
            paused = true;
            LogUtils.w("welsatro_ad", "pausePlayer()");
            player.pause();
        }
    }

    public final void onDestroy() {
        // Player resources are released only for types 0 and 3 with a live player. Pending button
        // tasks and the shared holder are cleared in every case.
        if ((adType == 0 || adType == 3) && player != null) {
            // With player nulled, later attach, detach, pause, resume and sound toggle calls do
            // nothing.
            player.stop();
            player = null;
            selfData = null;
            listener = null;
            inflater = null;
            pauseIcon = null;
            coverImage = null;
            LogUtils.w("welsatro_ad", "mPlayer.stop()");
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        AdDataHolder.getInstance().clear();
    }

    public final void onPause() {
        // Pauses the player directly without setting paused, so a later onViewVisible will not
        // resume this pause.
        if ((adType == 0 || adType == 3) && player != null) {
            player.pause();
            LogUtils.i("welsatro_ad", "mPlayer.pause()");
        }
    }

    public final void onResume() {
        // Resumes whenever a player exists, including a video the user paused by tapping.
        if ((adType == 0 || adType == 3) && player != null) {
            player.resume();
            LogUtils.d("welsatro_ad", "mPlayer.resume()");
        }
    }

    public final void onViewAttachedToWindow() {
        if (player != null) {
            // Each attach starts playback and, for type 0, notifies onAdShow and reports an
            // exposure, so an ad attached several times reports several exposures.
            player.play();
            if (listener != null && adType == 0) {
                listener.onAdShow();
            }
            if (adType == 0) {
                AdStatistics.StatisticsManager.init();
                AdStatistics.report(planInfo.isRw, "view_material", "广告视频曝光", "ad_show", planInfo.getAd_type(), planInfo);
            }
        }
    }

    public final void onViewDetachedFromWindow() {
        if (player != null) {
            // Stops rather than pauses, and the next attach calls play again; hiding the icon
            // keeps a tap pause from showing after reattach.
            player.stop();
        }
        if (pauseIcon != null) {
            pauseIcon.setVisibility(View.GONE);
        }
    }

    public final void showVoiceControl(boolean visible) {
        // Must be called before bindAd, which reads this flag when it wires the sound button.
        voiceControlVisible = visible;
    }

    public final void setDataEntity(PreLoadEntity.PlanInfo.SelfData dataEntity) {
        this.selfData = dataEntity;
        // target_type "download_app" makes clicks download instead of opening a web page;
        // dataEntity, material_content and view_info must all be non-null.
        appDownload = "download_app".equals(dataEntity.material_content.view_info.target_type);
        targetLink = dataEntity.material_content.view_info.target_link;
    }

    @Override
    public final void onCompleted() {
        LogUtils.d("welsatro_ad", "ijkplayer onCompleted()");
        // Calling play right after completion makes the video loop; end_play is reported once,
        // while onAdComplete fires on every loop.
        player.play();
        if (!completed) {
            AdStatistics.StatisticsManager.init();
            AdStatistics.report(planInfo.isRw, "view_material", "广告视频播放完成", "end_play", planInfo.getAd_type(), planInfo);
        }
        completed = true;
        if (listener != null) {
            listener.onAdComplete();
        }
    }

    @Override
    public final void onError(PlayerException e) {
        // Errors are only logged; the listener is not told.
        LogUtils.e("welsatro_ad", "ijkplayer onError() : " + e.toString());
    }

    @Override
    public final void onGetCurrentPosition(long duration, String formatDuration, long totalDuration) {
    }

    @Override
    public final void onPaused() {
        if (listener != null) {
            listener.onAdPausePlay();
        }
        LogUtils.d("welsatro_ad", "ijkplayer onPaused()");
    }

    @Override
    public final void onResumed() {
        if (listener != null) {
            listener.onAdResumePlay();
        }
        // Hides the pause icon whatever caused the resume, so it does not stay over a video the
        // player reports as resumed.
        if (pauseIcon.getVisibility() == View.VISIBLE) {
            pauseIcon.setVisibility(View.GONE);
        }
        LogUtils.d("welsatro_ad", "ijkplayer onResumed()");
    }

    @Override
    public final void onStarted() {
        // The cover stays over the surface until the first start. start_play and load_success are
        // reported on each start until the video first completes, so the looped replays skip them.
        if (coverImage != null) {
            coverImage.setVisibility(View.GONE);
        }
        LogUtils.d("welsatro_ad", "ijkplayer onStarted()");
        if (!completed) {
            AdStatistics.StatisticsManager.init();
            AdStatistics.report(planInfo.isRw, "view_material", "广告视频开始播放", "start_play", planInfo.getAd_type(), planInfo);
            AdStatistics.StatisticsManager.init();
            AdStatistics.report(planInfo.isRw, "view_material", "广告视频加载成功", "load_success", planInfo.getAd_type(), planInfo);
        }
        if (listener != null) {
            listener.onAdStartPlay();
        }
    }

    @Override
    public final void onStopped() {
        LogUtils.d("welsatro_ad", "ijkplayer onStopped()");
    }

    /**
     * Stores the status, so the click handler sees the latest code, and reports it for every ad.
     * Self-rendered ads skip the button text because their layout never looks up buttonView,
     * which stays null.
     */
    @Override
    public final void update(DownloadStatus downloadStatus) {
        this.downloadInfo = downloadStatus;
        this.statusCode = downloadStatus.code;
        boolean showText = renderType != selfRenderType;
        // Codes not listed change nothing but the stored status; 154 and 300 change no text, and
        // of the two, 154 alone also sends a report.
        switch (downloadStatus.code) {
            case 154:
                LogUtils.d("welsatro_ad", "状态变更: STATUS_DOWNLOAD_START");
                AdStatistics.StatisticsManager.init();
                AdStatistics.report(planInfo.isRw, "download_material", "开始下载", "start_download", planInfo.getAd_type(), planInfo);
                break;
            case 150:
                LogUtils.d("welsatro_ad", "状态变更: STATUS_PAUSE");
                if (showText) buttonView.setText("暂停  " + downloadProgress + "%");
                AdStatistics.StatisticsManager.init();
                AdStatistics.report(planInfo.isRw, "download_material", "暂停下载", "pause_download", planInfo.getAd_type(), planInfo);
                break;
            case 152:
                // Progress is stored only on 152, so the 150 text shows the last progress seen; a
                // pause before any progress shows 0%.
                downloadProgress = downloadStatus.progress;
                if (showText) buttonView.setText("下载中  " + downloadProgress + "%");
                break;
            case 153:
                LogUtils.d("welsatro_ad", "状态变更: STATUS_DOWNLOAD_COMPLETE");
                if (showText) buttonView.setText("下载完成");
                AdStatistics.StatisticsManager.init();
                AdStatistics.report(planInfo.isRw, "download_material", "下载完成", "download_complete", planInfo.getAd_type(), planInfo);
                break;
            case 140:
                LogUtils.d("welsatro_ad", "状态变更: STATUS_FAIL");
                if (showText) buttonView.setText("下载失败");
                AdStatistics.StatisticsManager.init();
                AdStatistics.report(planInfo.isRw, "download_material", "下载失败", "download_fail", planInfo.getAd_type(), planInfo);
                break;
            case 300:
                LogUtils.d("welsatro_ad", "状态变更: STATUS_DELETED");
                break;
        }
    }

    /**
     * Left empty; clickListener installs finished downloads itself through ApkInstaller.
     */
    @Override
    public final void install(String path) {
    }

    public final String getAdButtonText() {
        return adButtonText;
    }

    public final void setAdButtonText(String adButtonText) {
        this.adButtonText = adButtonText;
    }

    public final String getAdDesc() {
        return adDesc;
    }

    public final void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public final String getAdLogo() {
        return adLogo;
    }

    public final void setAdLogo(String adLogo) {
        this.adLogo = adLogo;
    }

    public final String getAdTitle() {
        return adTitle;
    }

    public final void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public final void setAdType(int adType) {
        // bindAd creates a player only for 0, and clickListener acts on 0 and 3 alone; the default
        // -1 matches neither, so it must be set before bindAd.
        this.adType = adType;
    }

    public final String getButtonColor() {
        return buttonColor;
    }

    public final void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public final String getButtonTitleColor() {
        return buttonTitleColor;
    }

    public final void setButtonTitleColor(String buttonTitleColor) {
        this.buttonTitleColor = buttonTitleColor;
    }

    public final int getHighlightTime() {
        return highlightTime;
    }

    public final void setHighlightTime(int highlightTime) {
        // Seconds before the template button switches to its highlight background; 0 or less
        // applies it at once.
        this.highlightTime = highlightTime;
    }

    public final void setIsTemplateRender(int templateType) {
        // 1 selects the template layout in bindAd; any other value self-renders. Must be set
        // before bindAd.
        this.templateType = templateType;
    }

    public final void setPlanInfo(PreLoadEntity.PlanInfo planInfo) {
        // Needed before any click, play event or download status, since all of them report with
        // planInfo.
        this.planInfo = planInfo;
    }

    public final int getShowTime() {
        return showTime;
    }

    public final void setShowTime(int showTime) {
        // Seconds before the template button slides in; 0 or less shows it at once.
        this.showTime = showTime;
    }
}
