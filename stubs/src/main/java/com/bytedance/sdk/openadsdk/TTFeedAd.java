/* Stand-in for the ByteDance (Pangle) ad SDK's feed ad (the SDK is not on Maven Central). */
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
}
