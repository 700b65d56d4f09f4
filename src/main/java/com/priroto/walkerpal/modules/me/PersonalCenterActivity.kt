/*
 * Shows the signed-in user's profile as four rows plus one trailing extra row, and can add an
 * account-deletion menu to the toolbar. onCreate builds the rows once from UserSession.userInfo
 * and hands them to PersonalCenterAdapter. It wires the extra row's click and the deletion
 * confirmation to network calls made through apiService. Each authenticated call uses the
 * in-memory UserSession token, falls back to the token stored in MMKV, and sends it as a Bearer
 * header.
 */
package com.priroto.walkerpal.modules.me

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.me.view.PersonalCenterItem
import walk.app.core.common.ItemClickListener
import app.walker.core.common.UserSession
import lib.app.core.config.RemoteConfig
import app.walker.core.network.ApiParams
import app.walker.core.network.UserApi
import app.walk.pal.util.ApiExtensions
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.me.view.PersonalCenterAdapter
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class PersonalCenterActivity : BaseActivity() {
    companion object {
        /**
         * Reads the token the same way as the deletion flow, then enqueues a user-info request on
         * the given activity's apiService, reporting to an ApiCallback built from a name only.
         */
        @JvmStatic
        fun requestUserInfo(activity: PersonalCenterActivity) {
            // An empty token in UserSession counts as missing, just like null, so both cases fall
            // through to the MMKV value.
            val token =
                if (UserSession.token.isNullOrEmpty()) MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
                else UserSession.token
            ApiExtensions.getUserInfo(activity.apiService, "Bearer ${token}")
                .enqueue(ApiCallback("getUserInfo"))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_center)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.toolbarTitle).text = "个人中心"
        // The menu is set up only when the remote value equals 1. The key is built from
        // RemoteConfig.keyPrefix(), and 1 is also passed as the fallback argument.
        if (RemoteConfig.getInt(RemoteConfig.keyPrefix() + "_1.6.2_unregister_enable", 1) == 1) {
            findViewById<TextView>(R.id.menu).text = "注销账户"
            findViewById<TextView>(R.id.menu).setOnClickListener {
                SimpleAlert(
                    this,
                    "账号注销后，账户的金币、签到等信息将全部删除，确认注销？",
                    "注销",
                    "取消"
                ).also {
                    // On confirm, the unregister request and a user-info reload are enqueued
                    // together, so neither waits for the other and their replies may arrive in
                    // either order.
                    it.confirmCallback = {
                        val token =
                            if (UserSession.token.isNullOrEmpty()) MMKV.defaultMMKV()
                                .decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
                            else UserSession.token
                        apiService.unregister(
                            "Bearer ${token}",
                            ApiParams.commonParams()
                        ).enqueue(
                            UnregisterCallback(
                                this,
                                "unregister"
                            )
                        )
                        ApiExtensions.loadUserInfo(apiService).enqueue(UserInfoCallback(this))
                    }
                }.show()
            }
        }

        // The rows read UserSession.userInfo only at this moment. A null userInfo gives empty
        // descriptions and a null avatarUrl, which makes the adapter skip the avatar load.
        items.add(
            PersonalCenterItem(
                "头像",
                "",
                showDivider = true,
                bigIcon = false,
                avatarUrl = UserSession.userInfo?.avatar
            )
        )
        items.add(
            PersonalCenterItem(
                "用户名",
                UserSession.userInfo?.nickname ?: "",
                showDivider = true,
                bigIcon = false,
                avatarUrl = null
            )
        )
        // The last two rows set bigIcon, which the adapter turns into a taller row with a visible
        // switch icon.
        items.add(
            PersonalCenterItem(
                "我的邀请码",
                UserSession.userInfo?.inviteCode ?: "",
                showDivider = true,
                bigIcon = true,
                avatarUrl = null
            )
        )
        items.add(
            PersonalCenterItem(
                "手机号",
                UserSession.userInfo?.phone ?: "",
                showDivider = true,
                bigIcon = true,
                avatarUrl = null
            )
        )

        PersonalCenterAdapter(items).let {
            // Only the adapter's trailing extra row registers this listener, so tapping a data row
            // does not reload user info.
            it.listener = ItemClickListener { _, _ ->
                ApiExtensions.loadUserInfo(apiService).enqueue(UserInfoCallback(this))
            }
            findViewById<RecyclerView>(R.id.recyclerView).adapter = it
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this)

    }

    val items = mutableListOf<PersonalCenterItem>()

    /**
     * Built in the property initializer, so it exists before onCreate runs, and every request
     * passes through ApiParams.AuthInterceptor.
     */
    val apiService =
        Retrofit.Builder().client(
            OkHttpClient.Builder().addInterceptor(ApiParams.AuthInterceptor).build()
        ).baseUrl("https://api.backend.example/")
            .build().create(
                UserApi::class.java
            )


}
