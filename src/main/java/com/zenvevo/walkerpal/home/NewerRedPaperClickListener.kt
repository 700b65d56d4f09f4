/*
 * On click, this posts a getCustomTaskDoneCoins claim for the NEWER_RED_PAPER task, with is_double
 * 0 and the stored bearer token. CustomTaskDoneCallback handles the reply and reaches the fragment
 * through this listener.
 */
package com.zenvevo.walkerpal.home

import android.view.View
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.home.view.TaskId
import base.app.main.home.model.TaskActionType

internal class NewerRedPaperClickListener(val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.request.getCustomTaskDoneCoins(
            TaskId.NEWER_RED_PAPER.value,
            TaskActionType.NEWER_RED_PAPER.value,
            0,
            "Bearer " + CommonUtils.token
        )
            .enqueue(
                CustomTaskDoneCallback(
                    this
                )
            )
    }
}
