/*
 * Handles the reply to taskDone sent for a tapped task item. When the HTTP call succeeds and the
 * JSON code equals CommonUtils.REQUEST_SUCCESS_CODE, a long toast is shown in the fragment's
 * activity. Network failures, other codes and unparsable bodies produce only log output.
 */
package com.zenvevo.walkerpal.home

import android.content.Context
import android.widget.Toast
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.common.DebugLog
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class TaskDoneCallback(private val clickListener: TaskListItemClickListener) :
    Callback<ResponseBody> {
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        DebugLog.d("error code: ${t.message}")
    }

    override fun onResponse(
        call: Call<ResponseBody>,
        response: Response<ResponseBody>
    ) {
        // The body is read into a string once because the stream cannot be read twice; a null body
        // becomes empty and skips parsing.
        val responseBody = response.body()?.string() ?: ""
        DebugLog.d(
            "taskDone response.code() : ${response.code()} \n response.message() : ${response.message()} \n response.body()?.string() : $responseBody"
        )
        if (response.isSuccessful && responseBody.isNotEmpty()) {
            try {
                // optInt returns 0 when code is missing, so such a reply shows the toast only if
                // REQUEST_SUCCESS_CODE is 0.
                if (JSONObject(responseBody).optInt("code") == CommonUtils.REQUEST_SUCCESS_CODE) {
                    Toast.makeText(
                        clickListener.fragment.activity as Context,
                        "任务已完成", Toast.LENGTH_LONG
                    )
                        .show()

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
