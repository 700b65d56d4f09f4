/*
 * Shows each state the ad SDK reports for the advertised app's download as a label on the dialog's
 * button. The labels run from 开始下载 when idle, through progress, pause, failure and finish, to 点击打开
 * once installed.
 */
package lib.app.main.modules.idiom.pass

import android.widget.Button
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.priroto.walkerpal.modules.idiom.alert.IdiomPassAlert

/** Shows the download of the pass dialog's app ad on its button. */
class IdiomPassDownloadListener(
    private val alert: IdiomPassAlert,
    private val button: Button,
    private val holder: IdiomPassAlert.ViewHolder
) : TTAppDownloadListener {
    override fun onIdle() {
        button.text = "开始下载"
    }

    override fun onDownloadActive(totalBytes: Long, currentBytes: Long, fileName: String?, appName: String?) {
        // The percent is integer arithmetic: 3,500,000 of 10,000,000 bytes shows 35%. An unknown
        // total of 0 or less shows no figure and never divides by zero.
        button.text = if (totalBytes <= 0) "下载中" else "下载中 ${currentBytes * 100 / totalBytes}%"
    }

    override fun onDownloadPaused(totalBytes: Long, currentBytes: Long, fileName: String?, appName: String?) {
        button.text = "继续下载"
    }

    override fun onDownloadFailed(totalBytes: Long, currentBytes: Long, fileName: String?, appName: String?) {
        button.text = "重新下载"
    }

    override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
        button.text = "点击安装"
    }

    override fun onInstalled(fileName: String?, appName: String?) {
        button.text = "点击打开"
    }
}
