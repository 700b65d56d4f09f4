/*
 * Handles the reply to getCustomTaskDoneCoins sent by NewerRedPaperClickListener. When the HTTP
 * call succeeds and the JSON code matches CommonUtils.REQUEST_SUCCESS_CODE, it stores the new coin
 * total in CommonUtils and writes coins and money into the fragment's views. It then shows the
 * gained coins in an alert and asks the fragment to refresh its tasks. Network failures are only
 * logged.
 */
package com.zenvevo.walkerpal.home

import android.content.Context
import android.widget.TextView
import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.alert.GetMoneySuccessAlert
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.common.DebugLog
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CustomTaskDoneCallback(private val clickListener: NewerRedPaperClickListener) :
    Callback<ResponseBody> {
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        DebugLog.d("error code: ${t.message}")
    }

    override fun onResponse(
        call: Call<ResponseBody>,
        response: Response<ResponseBody>
    ) {
        // The body is read into a string once, because an OkHttp ResponseBody can be consumed only
        // once; the log below reuses this string.
        val responseBody = response.body()?.string() ?: ""
        DebugLog.d(
            "getCustomTaskDoneCoins response.code() : ${response.code()} \n response.message() : ${response.message()} \n response.body()?.string() : $responseBody"
        )
        if (response.isSuccessful && responseBody.isNotEmpty()) {
            try {
                JSONObject(responseBody).apply {
                    if (optInt("code") == CommonUtils.REQUEST_SUCCESS_CODE) {
                        // A missing data object or coins field sets the balance to 0.
                        CommonUtils.coins = optJSONObject("data")?.optInt("coins") ?: 0
                        // If the fragment's view is gone, view!! throws, and the catch below skips
                        // every later step, including the alert and refresh.
                        clickListener.fragment.view!!
                            .findViewById<TextView>(R.id.myCurrentCoins).text =
                            CommonUtils.coins.toString()
                        clickListener.fragment.view!!
                            .findViewById<TextView>(R.id.money).text =
                            CommonUtils.money
                        // The alert gets data.incr_coins, or 0 when it is absent.
                        GetMoneySuccessAlert(
                            clickListener.fragment.activity as Context,
                            optJSONObject("data")?.optInt("incr_coins") ?: 0
                        ).show()
                        clickListener.fragment.refreshTask()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
