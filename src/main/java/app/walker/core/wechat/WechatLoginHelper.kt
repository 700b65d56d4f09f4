/*
 * Holds one IWXAPI for the process. register must run first to create it and register APP_ID, and
 * login then uses it to send an authorization request.
 */
package app.walker.core.wechat

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** WeChat sign-in through the WeChat OpenSDK. */
object WechatLoginHelper {
    /** The publisher's WeChat app id goes here. */
    private const val APP_ID = "YOUR_WECHAT_APP_ID"

    /**
     * Because this is lateinit, calling login before register throws
     * UninitializedPropertyAccessException.
     */
    lateinit var api: IWXAPI

    fun register(context: Context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true)
        api.registerApp(APP_ID)
    }

    /** Asks WeChat for the user's authorization; without WeChat on the phone it says so. */
    fun login(activity: Activity) {
        if (!api.isWXAppInstalled) {
            Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show()
            return
        }
        api.sendReq(SendAuth.Req().apply {
            // snsapi_userinfo asks for the user's profile. WeChat hands the state string back in
            // its reply.
            scope = "snsapi_userinfo"
            state = "walkerpal_login"
        })
    }
}
