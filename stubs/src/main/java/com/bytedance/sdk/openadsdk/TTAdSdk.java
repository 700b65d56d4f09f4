/* Stand-in for the ByteDance (Pangle) ad SDK's entry point (the SDK is not on Maven Central). */
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager adManager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
