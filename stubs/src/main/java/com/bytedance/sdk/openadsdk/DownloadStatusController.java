/* Stand-in for the ByteDance (Pangle) ad SDK's download controller (the SDK is not on Maven Central). */
package com.bytedance.sdk.openadsdk;

public interface DownloadStatusController {
}
