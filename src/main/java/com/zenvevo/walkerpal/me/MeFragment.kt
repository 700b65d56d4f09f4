/*
 * Builds the Me tab inside MainActivity, with a header showing the user's name, avatar and invite
 * code, and a list of entries that open other screens. On view creation it requests the user
 * profile, stores the parsed UserInfo in CommonUtils.user for other screens to read, and fills the
 * header from it. The copy button and header background are wired up at once, independently of
 * that request. The list is backed by meDataList, filled in onCreateView before onViewCreated
 * hands it to MeAdapter, and the adapter's click positions index back into that same list.
 */
package com.zenvevo.walkerpal.me

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.zenvevo.walkerpal.MainActivity
import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.common.DebugLog
import com.zenvevo.walkerpal.common.OnItemClickListener
import app.walker.core.common.ActivityIntent
import walk.app.core.common.UserInfo
import com.zenvevo.walkerpal.me.view.MeAdapter
import com.priroto.walkerpal.modules.me.view.MeItem
import com.priroto.walkerpal.modules.me.view.MeItemType

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MeFragment : Fragment() {

    /**
     * Set in onAttach by casting the context, so the fragment must be attached to a MainActivity
     * or the cast throws. It serves as the Context for Glide, toasts, the clipboard and intents.
     */
    private lateinit var activity: MainActivity
    private val meDataList = mutableListOf<MeItem>()
    /**
     * The service is created once per fragment instance, when the fragment is constructed.
     */
    private val request = CommonUtils.retrofit.create(MeFragmentRequest::class.java)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity = context as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_me, container, false)

        // The order of this list sets adapter positions, and the click handler indexes meDataList
        // by those positions. A view made again for the same fragment lists them anew.
        meDataList.clear()
        meDataList.add(MeItem(MeItemType.EARN_STRATEGY, R.drawable.me_earn_strategy, "赚钱攻略"))
        meDataList.add(MeItem(MeItemType.ABOUT, R.drawable.me_about, "关于我们"))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The callback runs after the request returns, while the listeners below are set right
        // away; until it succeeds, CommonUtils.user keeps its earlier value, which may be null.
        request.getUserInfo("Bearer ${CommonUtils.token}")
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    val bodyStr = response.body()?.string() ?: ""
                    DebugLog.d("getUserInfo response.code() : ${response.code()} \n response.message() : ${response.message()} \n response.body()?.string() : ${bodyStr}")
                    if (response.isSuccessful) {
                        if (bodyStr.length > 0) {
                            try {
                                val json = JSONObject(bodyStr)
                                val code = json.optInt("code")
                                if (code == CommonUtils.REQUEST_SUCCESS_CODE) {
                                    // Stored globally so InviteFriendActivity and the copy button
                                    // here read the same profile.
                                    CommonUtils.user = Gson().fromJson(json.optString("data"), UserInfo::class.java)
                                    DebugLog.d("user:${CommonUtils.user}")

                                    // requireView throws if the view is gone when the response
                                    // arrives, and that exception is caught by the catch below
                                    // along with any parse error.
                                    requireView().findViewById<TextView>(R.id.inviteCodeTextView).text = "邀请码：${CommonUtils.user?.inviteCode}"
                                    requireView().findViewById<TextView>(R.id.userNameTextView).text = CommonUtils.user?.nickname

                                    Glide.with(activity).load(CommonUtils.user?.avatar).into(requireView().findViewById<ImageView>(R.id.userImageView))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    DebugLog.d("error code: ${t.message}")
                }
            })

        requireView().findViewById<TextView>(R.id.copyButton).setOnClickListener {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Reads the invite code at tap time, so it copies whatever profile was last loaded.
            val clip = ClipData.newPlainText("InviteCode", CommonUtils.user?.inviteCode)
            clipboard.setPrimaryClip(clip)

            Toast.makeText(activity, "复制成功", Toast.LENGTH_LONG).show()
        }

        requireView().findViewById<ImageView>(R.id.personalCenterEnterBg).setOnClickListener {
            startActivity(ActivityIntent(activity, PersonalCenterActivity::class.java))
        }

        val meAdapter = MeAdapter(meDataList)
        meAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(position: Int) {
                // The position comes from an adapter built over this same list, so it maps
                // straight to the entry; for example, position 1 is the ABOUT entry and opens
                // AboutActivity.
                val meData = meDataList[position]
                meData.type.let {
                    // Types without a branch fall to the empty else and do nothing.
                    when (it) {
                        MeItemType.INVITE_FRIEND -> {
                            startActivity(ActivityIntent(activity, InviteFriendActivity::class.java))
                        }
                        MeItemType.EARN_STRATEGY -> {
                            startActivity(ActivityIntent(activity, EarnStrategyActivity::class.java))
                        }
                        MeItemType.ABOUT -> {
                            startActivity(Intent(activity, AboutActivity::class.java))
                        }
                        else -> {
                        }
                    }
                }
            }
        })
        // The adapter and the layout manager go on the same RecyclerView, and the list needs the
        // layout manager to lay out its items.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = meAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
    }

}
