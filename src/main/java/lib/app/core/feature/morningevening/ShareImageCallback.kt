/*
 * Sends the drawn check-in poster to WeChat as an image message. The progress dialog closes first,
 * so it also closes when WeChat is missing and only the toast shows.
 */
package lib.app.core.feature.morningevening

import android.graphics.Bitmap
import app.walker.core.wechat.WechatLoginHelper
import com.priroto.walkerpal.modules.morningevening.MorningEveningActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage

/**
 * The check-in poster is drawn: shares it to a WeChat chat (1001) or to the moments (1002); without
 * WeChat on the phone it says so.
 */
class ShareImageCallback(private val activity: MorningEveningActivity, private val shareTarget: Int) {
    fun onImageReady(image: Bitmap) {
        activity.dismissProgressDialog()
        if (!WechatLoginHelper.api.isWXAppInstalled) {
            activity.showToast(activity, "您还未安装微信客户端")
            return
        }
        WechatLoginHelper.api.sendReq(SendMessageToWX.Req().apply {
            // The time stamp keeps each send's transaction distinct.
            transaction = "checkin" + System.currentTimeMillis()
            message = WXMediaMessage(WXImageObject(image))
            // Share target 1002 posts to the moments timeline. Any other value, 1001 included,
            // goes to a single chat.
            scene = if (shareTarget == 1002) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        })
    }
}
