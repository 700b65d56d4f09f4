/*
 * Shows the user's withdrawal history, which is fetched once in onCreate into a list that the
 * record adapter reads directly. The request sends a bearer token and the common params. On
 * success, each JSON entry becomes a WithdrawRecord with a formatted date, a signed amount and a
 * status label. The empty-state views and the list then swap visibility, and the adapter is
 * notified. Records are only ever appended, so each activity instance holds the entries from its
 * one response.
 */
package com.priroto.walkerpal.modules.withdraw

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.core.ui.withdraw.WithdrawRecord
import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import app.walker.core.network.ApiParams
import base.app.core.net.ApiService
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.tencent.mmkv.MMKV
import org.json.JSONArray
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WithdrawRecordActivity : BaseActivity() {

  /**
   * The activity owns this list and passes the same instance to the adapter, so additions appear
   * only after the notify call.
   */
  val records = mutableListOf<WithdrawRecord>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(2131427385)
    val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayShowTitleEnabled(false)
    toolbar.setNavigationOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        finish()
      }
    })
    (findViewById<View>(R.id.toolbarTitle) as TextView).text = "提现记录"
    val recyclerView = findViewById<View>(R.id.recyclerView) as RecyclerView
    recyclerView.layoutManager = LinearLayoutManager(this)
    recyclerView.adapter = WithdrawRecordAdapter(records)
    // Use the session token if present, otherwise the one stored at login
    ApiParams.retrofit().create(ApiService::class.java).withdrawHistory(
        StringBuilder("Bearer ").append(
            if (!UserSession.token.isNullOrEmpty())
              UserSession.token
            else
              MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
        ).toString(),
        ApiParams.commonParams()
    ).enqueue(object : ApiCallback("withdrawHistory") {
      // Data that is not a JSONArray returns early, leaving the views as the layout set them and
      // the list empty.
      override fun onSuccess(data: Any) {
        val array = data as? JSONArray ?: return
        val length = array.length()
        // Fields are read with opt calls, so a missing status reads as 0 and gets the label for
        // status 0, and a missing payment becomes an empty amount.
        for (i in 0 until length) {
          val time = array.getJSONObject(i).optString("created_at")
          val amount = array.getJSONObject(i).optString("payment")
          val status = array.getJSONObject(i).optInt("status")
          val operation = when (status) {
            0 -> "提现成功"
            1 -> "提现失败"
            2 -> "审核中"
            else -> "未知"
          }
          // created_at is given in seconds
          val date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time.toLong() * 1000L))
          // The amount gets a leading plus sign whatever the status is.
          records.add(WithdrawRecord(title = "微信提现", date = date, amount = "+$amount", operation = operation))
        }
        // Visibility is swapped before notifying, so the list is shown only when at least one
        // entry was parsed; otherwise the empty-state image and text are shown.
        if (records.size > 0) {
          (findViewById<View>(R.id.noRecordImageView) as ImageView).visibility = View.GONE
          (findViewById<View>(R.id.noRecordTextView) as TextView).visibility = View.GONE
          (findViewById<View>(R.id.recyclerView) as ViewGroup).visibility = View.VISIBLE
        } else {
          (findViewById<View>(R.id.noRecordImageView) as ImageView).visibility = View.VISIBLE
          (findViewById<View>(R.id.noRecordTextView) as TextView).visibility = View.VISIBLE
          (findViewById<View>(R.id.recyclerView) as ViewGroup).visibility = View.GONE
        }
        ((findViewById<View>(R.id.recyclerView) as RecyclerView).adapter as WithdrawRecordAdapter).notifyDataSetChanged()
      }
    })
  }
}
