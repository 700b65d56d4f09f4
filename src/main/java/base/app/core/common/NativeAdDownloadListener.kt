/*
 * Shows a download ad's progress in its button's text. Several listeners can exist for one holder,
 * but only the one registered for it in NativeAdGetCoinAlert.downloadListeners writes.
 */
package base.app.core.common

import android.widget.Button
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.priroto.walkerpal.common.NativeAdGetCoinAlert

/** Shows a download ad's progress on its button, while it is still the listener of the ad's holder. */
class NativeAdDownloadListener(
    private val button: Button,
    private val holder: NativeAdGetCoinAlert.AdViewHolder
) : TTAppDownloadListener {

    private fun show(text: String) {
        // A listener that has been replaced for a reused holder still gets SDK calls but writes
        // nothing. Identity (===) is compared here, not equality.
        if (NativeAdGetCoinAlert.downloadListeners[holder] === this) button.text = text
    }

    override fun onIdle() = show("开始下载")

    /**
     * A total of 0 or less shows 0% instead of dividing by zero. For example, 3 MB of 12 MB shows
     * 下载中 25%.
     */
    override fun onDownloadActive(totalBytes: Long, currentBytes: Long, fileName: String?, appName: String?) =
        show(if (totalBytes <= 0) "下载中 0%" else "下载中 ${currentBytes * 100 / totalBytes}%")

    override fun onDownloadPaused(totalBytes: Long, currentBytes: Long, fileName: String?, appName: String?) = show("继续下载")

    override fun onDownloadFailed(totalBytes: Long, currentBytes: Long, fileName: String?, appName: String?) = show("重新下载")

    override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) = show("点击安装")

    override fun onInstalled(fileName: String?, appName: String?) = show("点击打开")
}
