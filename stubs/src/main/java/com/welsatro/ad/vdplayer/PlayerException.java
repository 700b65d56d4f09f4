/*
 * Stand-in for the welsatro ad SDK's player error.
 */
package com.welsatro.ad.vdplayer;

public class PlayerException extends Exception {
    public final int errorCode;
    public final String errorMsg;

    public PlayerException(int errorCode, String errorMsg) {
        super(errorCode + ": " + errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
