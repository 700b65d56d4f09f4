/*
 * Plays a cached rewarded video ad full screen and reports progress to the host and to statistics.
 * The ad is looked up in AdCache.rewardLevelMap by the "id" extra, and a VideoPlayer is built only
 * when that ad has a video URL. Player callbacks drive the screen: position updates run the
 * countdown and reveal the skip button, while completion, a player error or giving up the reward
 * switch to the end page. Clicks on the ad either drive an app download through DownloadManager2,
 * whose status comes back through downloadListener, or open the target link in SWebViewActivity.
 * onDestroy releases the player, removes the cache entry and clears the shared reward listener and
 * AdDataHolder.
 */
package com.welsatro.ad.sdk;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.welsatro.ad.R;
import com.welsatro.ad.WelsatroAdSdk;
import com.welsatro.ad.callback.OnAdDownloadListener;
import com.welsatro.ad.network.apirequest.entity.PreLoadEntity;
import com.welsatro.ad.network.apirequest.entity.RewardLevelEntity;
import com.welsatro.ad.network.utils.LogUtils;
import com.welsatro.ad.sdk.entity.DownloadStatus;
import com.welsatro.ad.statistics.AdStatistics;
import com.welsatro.ad.vdplayer.PlayerException;
import com.welsatro.ad.vdplayer.VideoPlayer;

import java.io.File;
import java.util.HashMap;

/**
 * The activity registers itself as the player's state, position and lifecycle listener, so the
 * callbacks below run on this instance.
 */
public class RewardVideoActivity extends FragmentActivity implements VideoPlayer.PlayerStateListener, VideoPlayer.PlayerPositionListener, VideoPlayer.PlayerLifecycleListener {
    private RelativeLayout selfRewardLayout;
    private LinearLayout jumpLayout;
    private TextView giveUpText;
    private TextView continueText;
    private LinearLayout endDetailLayout;
    private ImageView coverImage;
    private TextView jumpText;

    private TextView countdownText;
    private RelativeLayout playingDetailLayout;
    private FrameLayout adContainer;
    private VideoPlayer videoPlayer;
    /**
     * Set only when view_info.target_type is "download_app"; handleAdClick then drives a download
     * instead of opening a web page.
     */
    private boolean isDownloadApp = false;
    /**
     * Becomes true only when a start-download status arrives, and from then on handleAdClick stops
     * sending its click events.
     */
    private boolean downloadStarted = false;
    private PreLoadEntity.PlanInfo planInfo;
    public String videoUrl="";
    public String extra = "";
    private RewardLevelEntity rewardLevel;
    private PreLoadEntity.PlanInfo.SelfData selfData;
    private String cacheKey = "";
    private PreLoadEntity.MaterialContent materialContent;
    private ImageView closeImage;
    private ImageView logoImage;
    private ImageView voiceControlImage;
    private TextView adNameText;
    private TextView adDescText;
    private TextView descText;
    private boolean giveUpClicked=false;
    private ImageView bottomLogoImage;
    private TextView downloadText;
    private RelativeLayout bottomButtonLayout;
    private boolean isMuted = false;
    /**
     * Seconds that must play before the skip button appears. At 0 the check in
     * onGetCurrentPosition passes as soon as the position is above 0.
     */
    private int skipDelaySeconds = 0;
    /**
     * When true, onCompleted runs the end-page click path as if the user had tapped it.
     */
    private boolean clickOnComplete = false;
    private TextView bottomDownloadText;
    private boolean isPaused = false;
    /**
     * Set by updateEndPage; setDownloadText reads it to choose between the end-page and the bottom
     * progress views.
     */
    private boolean isEndPageShown = false;
    private DownloadProgressView bottomDownloadProgress;
    private DownloadProgressView downloadProgress;
    /**
     * Records where the last counted download click came from: 1 while playing, 2 on the end page.
     */
    private int rewardStage = 1;
    /**
     * Latest position from onGetCurrentPosition. It goes into the close event as a decimal string.
     */
    private long playedTime = 0;
    /**
     * Mirrors the most recent download status from downloadListener; updateEndPage reads it to
     * pick what the end page shows.
     */
    private int downloadStatus = 130;
    private DownloadStatus downloadInfo;
    /**
     * Last percentage from a downloading update. The pause, failure and completion texts reuse it,
     * so a pause after 42 shows "继续  42%".
     */
    private int progressPercent =0;
    /**
     * Kept so onDestroy can cancel the endless pulse started by updateEndPage.
     */
    private AnimatorSet animatorSet;
    /**
     * This field, rewardSource and urlPath are sent with the close event. urlPath is added only
     * when it is non-empty.
     */
    private String videoTime="";
    private String rewardSource="";
    private String urlPath = "";
    private String pendingText = "";
    private final String LOG_TAG = "welsatro_ad";

    /**
     * 下载回调
     */
    public OnAdDownloadListener downloadListener = new OnAdDownloadListener() {
        @Override
        public void update(DownloadStatus info) {
            // The whole info is kept because handleAdClick switches on its status and uses its id
            // to find the finished file.
            downloadInfo = info;
            downloadStatus = downloadInfo.status;
            switch (downloadStatus) {

                case 300: // 已删除
                    LogUtils.d(LOG_TAG, "状态变更: STATUS_DELETED");
                    break;
                case 154: // 开始下载
                    downloadStarted = true;
                    AdStatistics.track(planInfo.isRw, "download_material",
                            "开始下载", "start_download",planInfo.getAd_type(),planInfo);
                    LogUtils.d(LOG_TAG, "状态变更: STATUS_DOWNLOAD_START");
                    break;
                case 150: // 暂停下载
                    LogUtils.d(LOG_TAG, "状态变更: STATUS_PAUSE");
                    // Reuses the percentage from the last downloading update, since a pause
                    // update's own progress is not read here.
                    setDownloadText("继续" + "  " + progressPercent + "%");
                    AdStatistics.track(planInfo.isRw, "download_material",
                            "暂停下载", "pause_download",planInfo.getAd_type(),planInfo);

                    break;
                case 153: // 下载完成
                    LogUtils.d(LOG_TAG, "状态变更: STATUS_DOWNLOAD_COMPLETE");
                    setDownloadText("下载完成");
                    AdStatistics.track(planInfo.isRw, "download_material",
                            "下载完成", "download_complete", planInfo.getAd_type(),planInfo);
                    break;
                case 140: // 下载失败
                    LogUtils.d(LOG_TAG, "状态变更: STATUS_FAIL");
                    setDownloadText("下载失败");
                    AdStatistics.track(planInfo.isRw, "download_material",
                            "下载失败", "download_fail", planInfo.getAd_type(),planInfo);
                    break;
                case 152: // 正在下载，显示进度条的文字
                    // Stored before the text is set because setDownloadText reads progressPercent
                    // for the progress bar.
                    progressPercent = info.progress;
                    setDownloadText("下载中" + "  " + progressPercent + "%");
                    break;
                default:
                    break;

            }
        }

        @Override
        public void install(String apkPath) {
        }
    };
    /**
     * Target link of a download ad. It is both the download URL and the source of the installed
     * file's name.
     */
    private String downloadLink = "";

    @Override//覆写返回键，点击无效
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there needs it.
        setContentView(R.layout.activity_reward_video);
        initView();
    }

    private void initView() {
        selfRewardLayout = findViewById(R.id.self_reward_layout);
        adContainer = findViewById(R.id.ad_container);
        downloadText = findViewById(R.id.tv_download);
        jumpText = findViewById(R.id.tv_jump);
        countdownText = findViewById(R.id.tv_countdown);
        bottomDownloadText = findViewById(R.id.tv_bottom_download);
        closeImage = findViewById(R.id.iv_close);
        endDetailLayout = findViewById(R.id.ll_end_detail);
        jumpLayout = findViewById(R.id.ll_jump);
        logoImage = findViewById(R.id.iv_logo);
        voiceControlImage = findViewById(R.id.iv_voice_control);
        coverImage = findViewById(R.id.iv_cover);
        bottomLogoImage = findViewById(R.id.iv_bottom_logo);
        adDescText = findViewById(R.id.tv_ad_desc);
        playingDetailLayout = findViewById(R.id.rl_playing_detail);
        bottomButtonLayout = findViewById(R.id.rl_bottom_button);
        adNameText = findViewById(R.id.tv_ad_name);
        descText = findViewById(R.id.tv_desc);
        giveUpText = findViewById(R.id.tv_give_up);
        continueText = findViewById(R.id.tv_continue);
        bottomDownloadProgress = findViewById(R.id.pv_bottom_download);
        downloadProgress = findViewById(R.id.pv_download);
        // The id is the key under which the requesting side left the ad in AdCache.
        if (getIntent().hasExtra("id")) {
            cacheKey = getIntent().getStringExtra("id");
        }
        // An empty or missing id leaves rewardLevel null. That reports error 10050 below and
        // closes the screen; nothing is played.
        if (!TextUtils.isEmpty(cacheKey)) {
            // The entry stays in the map until onDestroy removes it.
            rewardLevel = AdCache.getInstance().rewardLevelMap.get(cacheKey);
        } else {
            rewardLevel = null;
        }

        if (rewardLevel != null) {
            selfRewardLayout.setVisibility(View.VISIBLE);
            planInfo = rewardLevel.planInfo;
            selfData = rewardLevel.selfData;
            if (selfData != null) {
                materialContent = selfData.material_content;
                if (materialContent != null) {
                    videoUrl = materialContent.video_url;
                    Glide.with(this).load(materialContent.logo).into(bottomLogoImage);
                    adNameText.setText(materialContent.name);
                    adDescText.setText(materialContent.name);
                    descText.setText(materialContent.desc);
                    coverImage.setVisibility(View.VISIBLE);
                    Glide.with(this).load(materialContent.cover_img).into(coverImage);
                    // The button title goes on both the bottom bar and the end-page button, so
                    // both read the same label.
                    if (materialContent.view_info != null) {
                        bottomDownloadText.setText(materialContent.view_info.botton_title);
                        downloadText.setText(materialContent.view_info.botton_title);
                    }
                    if (materialContent.view_info != null && "download_app".equals(materialContent.view_info.target_type))
                    {
                        isDownloadApp = true;
                        downloadLink = materialContent.view_info.target_link;
                    }
                    // The player and every click handler are set up only when video_url is
                    // non-empty. Without a URL the screen closes at the end of initView.
                    if (!TextUtils.isEmpty(videoUrl)) {
                        // The player is created here only, so a non-null videoPlayer also means
                        // the click handlers below are installed.
                        videoPlayer = new VideoPlayer(this);
                        videoPlayer.setCompletedAutoReset(false);
                        videoPlayer.addStateListener(this);
                        videoPlayer.addLifecycleListener(this);
                        videoPlayer.setResumeStatusBar(false);
                        videoPlayer.setDisplayMode(2);
                        // This registration is what drives onGetCurrentPosition, and with it the
                        // countdown and the skip button.
                        videoPlayer.setOnGetCurrentPositionListener(this);
                        videoPlayer.setFullScreen(true);
                        // Starts with sound on, matching isMuted false and the voice icon the
                        // toggle below uses for that state.
                        videoPlayer.setPlayerMute(0);
                        // Video goes into adContainer. start() leads to onStarted, which hides the
                        // cover image and reports the impression.
                        videoPlayer.setUp(videoUrl, adContainer, adContainer);
                        videoPlayer.start();

                        /**
                         * 关闭激励广告
                         */
                        closeImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (AdCache.getInstance().rewardListener != null) {
                                    AdCache.getInstance().rewardListener.onADClose();
                                }
                                // finish only schedules destruction, so the tracking below still
                                // runs with planInfo in place. onADClose is called first, before
                                // onDestroy clears the listener.
                                finish();
                                //埋点-点击-关闭-跳过
                                HashMap<String,String> map = new HashMap<>();
                                // Position is in milliseconds, the same unit the countdown divides
                                // by 1000.
                                map.put("played_time", Long.toString(playedTime));
                                map.put("video_time",videoTime);
                                map.put("reward_source",rewardSource);
                                if(!TextUtils.isEmpty(urlPath)){
                                    map.put("url_path", urlPath);
                                }
                                AdStatistics.trackWithParams(planInfo.isRw, "close_material",
                                        "激励视频_关闭", "ad_click_close_button",planInfo.getAd_type(),map,planInfo);
                            }
                        });

                        /**
                         * 显示跳过按钮
                         * 1、在播放中点击跳过按钮-弹出 - 是否放弃奖励
                         * 2、点击放弃奖励
                         * 跳转到完播页面
                         *
                         * 3、点击继续观看
                         * 关闭跳过作弹出框，进入播放页面
                         */
                        jumpText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Playback is paused while the give-up dialog is open. Continue
                                // resumes it; give up leaves it paused and moves to the end page.
                                if(videoPlayer!=null){
                                    videoPlayer.pause();
                                }
                                jumpLayout.setVisibility(View.VISIBLE);
                                //埋点点击-跳过
                                AdStatistics.track(planInfo.isRw, "jump_material",
                                        "激励_播放中跳过", "ad_click_jump_button",planInfo.getAd_type(),planInfo);
                            }
                        });

                        //点击放弃奖励-弹出框 "不是,继续观看" "是,放弃奖励"
                        giveUpText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // onAdSkip is reported instead of onVideoComplete, and
                                // updateEndPage hides the dialog as part of showing the end page.
                                giveUpClicked = true;
                                if (AdCache.getInstance().rewardListener != null) {
                                    AdCache.getInstance().rewardListener.onAdSkip();
                                }
                                updateEndPage();
                                AdStatistics.track(planInfo.isRw, "abandon_material",
                                        "激励视频_放弃奖励", "ad_abandon_button",planInfo.getAd_type(),planInfo);
                                //埋点-跳过-完播
                                AdStatistics.track(planInfo.isRw, "view_material",
                                        "激励_放弃奖励进入完播页", "ad_abandon_incentive_endpage_show",planInfo.getAd_type(),planInfo);
                            }
                        });
                        // 点击继续观看-继续观看视频
                        continueText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (videoPlayer != null) {
                                    // Resumes from the point where the skip tap paused it.
                                    videoPlayer.resume();
                                }
                                jumpLayout.setVisibility(View.GONE);
                                //继续观看埋点
                                AdStatistics.track(planInfo.isRw, "continue_view_material",
                                        "激励视频_继续观看", "ad_continue_button",planInfo.getAd_type(),planInfo);

                            }
                        });

                        // 激励-播放中-点击
                        playingDetailLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                              // true marks a click during playback, which selects the
                              // playing-stage event names and rewardStage 1.
                              handleAdClick(true);
                            }
                        });

                        //点击-完播-详情
                        endDetailLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                               handleAdClick(false);
                            }
                        });


                        //视频声音
                        voiceControlImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // setPlayerMute takes 1 to mute and 0 to restore sound, and the
                                // icon is swapped to match.
                                if (isMuted) {
                                    videoPlayer.setPlayerMute(0);
                                    voiceControlImage.setImageResource(R.drawable.icon_inspire_voice);
                                    isMuted = false;
                                } else {
                                    videoPlayer.setPlayerMute(1);
                                    voiceControlImage.setImageResource(R.drawable.icon_inspire_mute);
                                    isMuted = true;
                                }
                            }
                        });
                    }
                }
            }
        } else {
            if (AdCache.getInstance().rewardListener != null) {
                // Reported only when the host set a reward listener.
                AdCache.getInstance().rewardListener.onError(10050, "缓存无效或者为空，请重新请求");
            }
        }
        // Without a level or a video there is no close button to leave by, and Back is swallowed.
        if (videoPlayer == null) {
            finish();
        }
    }

    /**
     * Handles every tap on the ad, during playback or on the end page, and always reports
     * onADClick first. For download ads the current status picks the action: paused resumes,
     * downloading pauses, complete installs the file, and anything else, or no status yet, starts
     * a download with downloadListener. The click event is sent only until a start status arrives.
     * For other ads it sends the click event and opens the target link in SWebViewActivity,
     * passing planInfo through AdDataHolder.
     */
    private void handleAdClick(boolean playing) {
        if (AdCache.getInstance().rewardListener != null) {
            AdCache.getInstance().rewardListener.onADClick();
        }
        if (isDownloadApp) {

            if (downloadInfo != null) {
                // Tapping the same button therefore toggles between pause and resume while a
                // download is in progress.
                switch (downloadInfo.status) {
                    case 150:
                        DownloadManager2.getInstance().resume(planInfo.self_data.plan_id);
                        break;
                    case 152:
                        DownloadManager2.getInstance().pause(planInfo.self_data.plan_id);
                        break;
                    case 153:
                        // For example, id 7 and a name of app.apk from getFileName give
                        // downloadDir/7_app.apk.
                        File file = new File(DownloadManager2.getInstance().downloadDir, downloadInfo.id + "_" + ApkInstaller.getFileName(downloadLink));
                        ApkInstaller.install(WelsatroAdSdk.getAppContext(), file);
                        break;
                    default:
                        DownloadManager2.getInstance().start(downloadLink, planInfo.self_data.plan_id, downloadListener);
                        break;
                }
            } else {
                DownloadManager2.getInstance().start(downloadLink, planInfo.self_data.plan_id, downloadListener);
            }
            // Taps after the start status arrive only drive the download and are not counted
            // again.
            if (!downloadStarted) {
                if (playing) {
                    rewardStage=1;
                    AdStatistics.track(planInfo.isRw, "click_material",
                            "激励_播放中下载_点击", "ad_incentive_play_download_button",planInfo.getAd_type(),planInfo);
                }else {
                    rewardStage =2;
                    AdStatistics.track(planInfo.isRw, "click_material",
                            "激励_完播下载_点击", "ad_incentive_done_download_button",planInfo.getAd_type(),planInfo);
                }

            }

        } else {
            if (playing) {
                AdStatistics.track(planInfo.isRw, "click_material",
                        "激励_播放中_点击", "ad_incentive_play_button",planInfo.getAd_type(),planInfo);
            }else {

                AdStatistics.track(planInfo.isRw, "click_material",
                        "激励_完播_点击", "ad_incentive_done",planInfo.getAd_type(),planInfo);
            }
            Intent intent = new Intent(RewardVideoActivity.this, SWebViewActivity.class);
            // Without a target link nothing opens, although the click has already been reported
            // and tracked.
            if (materialContent != null && materialContent.view_info != null && materialContent.view_info.target_link != null) {
                // Handed over through the holder rather than the intent. onDestroy clears the
                // holder.
                AdDataHolder.getInstance().planInfo = planInfo;
                intent.putExtra("url", materialContent.view_info.target_link);
                intent.putExtra("web_source", "reward");
                startActivity(intent);

            }
        }
    }


    /**
     * Switches from the playing layout to the end page by hiding the countdown, skip, dialog,
     * sound and playing-detail views and showing the close button, detail block and cover. It then
     * shows the download state. Paused and downloading show the progress view with the percentage,
     * complete shows the plain button reading 下载完成, and failed shows the progress view with 下载失败.
     * Each of these returns early, so the pulsing button animation runs only when none of them
     * applies.
     */
    private void updateEndPage() {
        jumpLayout.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);
        jumpText.setVisibility(View.GONE);
        playingDetailLayout.setVisibility(View.GONE);
        voiceControlImage.setVisibility(View.GONE);
        closeImage.setVisibility(View.VISIBLE);
        endDetailLayout.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        isEndPageShown = true;
        // Each branch matches the status handled in downloadListener, so the end page picks up
        // where the bottom bar left off.
        if (downloadStatus == 150) {
            downloadText.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setTextStatus("继续" + "  " + progressPercent + "%" );
            downloadProgress.setMaxProgress(100);
            downloadProgress.setProgress(progressPercent);
            return;
        }

        if (downloadStatus == 152) {
            downloadText.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setMaxProgress(100);
            downloadProgress.setTextStatus("下载中" + "  " + progressPercent + "%" );
            downloadProgress.setProgress(progressPercent);
            return;
        }
        if (downloadStatus == 153) {
            downloadText.setVisibility(View.VISIBLE);
            downloadText.setText("下载完成");
            downloadProgress.setVisibility(View.GONE);
            return;
        }

        // The progress bar keeps whatever value it last had; only its text changes.
        if (downloadStatus == 140) {
            downloadText.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setTextStatus("下载失败");
            return;

        }
            // Pulse from 0.85 to 1.07 and back to 0.85 on both axes, 600 ms per cycle, repeating
            // until onDestroy cancels the set kept in animatorSet.
            final float scale = 0.85f;
            final float peakScale = 1.07f;

            // Animates downloadText, the end-page button, and not the bottom bar's text.
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(downloadText, "ScaleX",
                    scale, peakScale, scale);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(downloadText, "ScaleY",
                    scale, peakScale, scale);

            animator2.setRepeatCount(ObjectAnimator.INFINITE);
            animator3.setRepeatCount(ObjectAnimator.INFINITE);
            animator2.setRepeatMode(ObjectAnimator.RESTART);
            animator3.setRepeatMode(ObjectAnimator.RESTART);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animator2, animator3);
            animatorSet.setDuration(600);
            animatorSet.start();
    }

    /**
     * Before the end page the bottom bar's progress view is used, and afterwards the end-page one.
     * On first use the plain text view is swapped out for the progress view. Progress always comes
     * from progressPercent, so completion and failure texts keep the last percentage on the bar.
     */
    private void setDownloadText(String text) {
        if (isEndPageShown) {
            if (downloadProgress.getVisibility() != View.VISIBLE) {
                downloadText.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.VISIBLE);
            }
            downloadProgress.setTextStatus(text);
            downloadProgress.setProgress(progressPercent);
        } else {
            if (bottomDownloadProgress.getVisibility() != View.VISIBLE) {
                bottomDownloadProgress.setVisibility(View.VISIBLE);
                bottomDownloadText.setVisibility(View.GONE);
            }
            bottomDownloadProgress.setTextStatus(text);
            bottomDownloadProgress.setProgress(progressPercent);

        }
    }

    /**
     * 视频播放结束
     */
    @Override
    public void onCompleted() {
        // Ends the paused state flag, reports onVideoComplete to the host and then builds the end
        // page.
        isPaused = false;
        if (AdCache.getInstance().rewardListener != null) {
            AdCache.getInstance().rewardListener.onVideoComplete();
        }
        LogUtils.d(LOG_TAG, "onCompleted");

        // closeImage is assigned in initView, so this guards only against callbacks before the
        // views are found.
        if (closeImage != null) {
            updateEndPage();
            if (clickOnComplete) {
                // Treated as an end-page click, so rewardStage and the event names follow the
                // end-page path.
                handleAdClick(false);
            }

        }
        if (selfData != null) {
            //埋点完播页有数据
            AdStatistics.track(planInfo.isRw, "view_material",
                    "激励_播放完成进入完播页", "ad_success_endpage_show",planInfo.getAd_type(),planInfo);
        }
    }

    /**
     * 播放视频发生错误
     *
     * @param e 错误信息
     */
    @Override
    public void onError(PlayerException e) {
        // Only logged; the host's reward listener is not told about player errors.
        LogUtils.e(LOG_TAG, "激励播放出错:" + e.errorCode + " : " + e.errorMsg);
        // The end page shows the close image, the only way out while Back is swallowed.
        updateEndPage();
    }

    @Override
    public void onGetCurrentPosition(long current, String duration, long totalTime) {
        // The skip button appears once more than skipDelaySeconds have
        // played. For example, with a total of 30000 and a delay of 5, it shows when less than
        // 25000 remains.
        playedTime = current;
        // Remaining time in the same unit as the position, milliseconds.
        long remainingMillis = totalTime - current;
        // The visibility check makes this run once; later updates leave the button alone.
        if (jumpText != null && remainingMillis < totalTime - skipDelaySeconds * 1000 && jumpText.getVisibility() != View.VISIBLE) {
            jumpText.setVisibility(View.VISIBLE);
        }
        if (countdownText != null) {
            // Integer division rounds down, so 24500 remaining shows "24S".
            countdownText.setText(remainingMillis / 1000 + "S");
        }
    }

    @Override
    public void onPaused() {
        // This callback and the next keep isPaused in step with the player's own pause and resume.
        isPaused = true;

    }

    @Override
    public void onResumed() {

        isPaused = false;

    }

    /**
     * 开始播放
     */
    @Override
    public void onStarted() {
        // The cover covers the container until frames play, and updateEndPage shows it again at
        // the end.
        if (coverImage != null) {
            coverImage.setVisibility(View.GONE);
        }
        // onADShow is reported each time the player reports a start.
        if (AdCache.getInstance().rewardListener != null) {
            AdCache.getInstance().rewardListener.onADShow();
        }
        isPaused = false;
        if (planInfo != null) {
            //埋点-激励视频曝光
            AdStatistics.track(planInfo.isRw, "view_material",
                    "激励视频_播放_曝光", "ad_show",planInfo.getAd_type(),planInfo);
        }

        LogUtils.d(LOG_TAG, "onStarted");
    }

    @Override
    public void onStopped() {
        isPaused = false;

    }

    /**
     * 界面被销毁时把缓存删除
     */
    @Override
    public void onDestroy() {
        // The teardown reaches into player internals. Any exception is printed and skipped, so the
        // animation cancel and cache cleanup below still run.
        try {

            if (videoPlayer != null) {
                // The player is stopped and reset before its media player is released.
                videoPlayer.stop();
                videoPlayer.reset();
                // 释放播放器并清空其持有的监听与地址
                if (videoPlayer.mediaPlayer != null) {
                    if (videoPlayer.handler != null) {
                        // Clearing these lists drops the listeners this activity added in
                        // initView, so no further callbacks reach this destroyed screen.
                        videoPlayer.handler.callback = null;
                    }
                    videoPlayer.stateListeners.clear();
                    videoPlayer.lifecycleListeners.clear();
                    videoPlayer.positionListener = null;
                    videoPlayer.prepareListeners.clear();
                    videoPlayer.completeListeners.clear();
                    videoPlayer.errorListeners.clear();
                    videoPlayer.timer.cancel();
                    videoPlayer.mediaPlayer.release();
                    videoPlayer.setVideoOriginalUrl("");
                    videoPlayer.setLocalPath("");
                    videoPlayer.setWrapUrl("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        // Removing the entry makes each cached ad playable once. A later start with the same id
        // finds nothing and gets error 10050.
        if (cacheKey != null) {
            AdCache.getInstance().rewardLevelMap.remove(cacheKey);
        }


        // No further host callbacks are made after this screen is gone.
        AdCache.getInstance().rewardListener = null;

        //清除缓存数据
        AdDataHolder.getInstance().clear();
        super.onDestroy();
    }
}
