/*
 * Shows an idiom word with an OK button that dismisses the alert, and on creation sends an
 * asynchronous getIdiomWordInfo request for that word. The request carries a Bearer token and
 * ApiParams.commonParams(), and its result goes to IdiomWordInfoCallback together with this alert,
 * tagged "getIdiomWordInfo".
 */
package com.priroto.walkerpal.modules.idiom.alert

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.walker.core.network.ApiParams
import base.app.core.net.ApiService
import app.main.shared.ui.idiom.callback.IdiomWordInfoCallback
import app.walker.core.common.UserSession
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class IdiomMeansAlert(context: Context, private val idiomWord: String): BaseAlert(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_idiom_means)
        findViewById<TextView>(R.id.idiomTitle)!!.text = idiomWord
        findViewById<TextView>(R.id.ensureBtn)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                this@IdiomMeansAlert.dismiss()
            }

        })
        setOnDismissListener(IdiomMeansAlertDismissListener)

        // 内存中没有登录 token 时从 MMKV 读取
        apiService.getIdiomWordInfo(
            "Bearer " + (
                if (UserSession.token.isNullOrEmpty()) MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
                else UserSession.token
            ), idiomWord, ApiParams.commonParams()).enqueue(
            IdiomWordInfoCallback(this, "getIdiomWordInfo")
        )
    }

    /**
     * Created at construction, before onCreate uses it; each alert builds its own OkHttp client,
     * with ApiParams.AuthInterceptor, and its own Retrofit instance.
     */
    private val apiService = Retrofit.Builder()
        .client(OkHttpClient.Builder().addInterceptor(ApiParams.AuthInterceptor).build())
        .baseUrl("https://api.example/")
        .build()
        .create(ApiService::class.java)
}
