/*
 * Stand-in for the welsatro ad SDK's reward-video callback, which the reward screen reports to.
 */
package com.welsatro.ad.callback;

public interface OnRewardAdInteractionListener {
    void onADClick();

    void onADClose();

    void onADShow();

    void onAdSkip();

    void onError(int code, String message);

    /** The video played to its end: the reward is earned. */
    void onVideoComplete();
}
