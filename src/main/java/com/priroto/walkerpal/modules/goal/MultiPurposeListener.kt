/*
 * Pages the competition records through the activity's page, firstPage, hasMore and loadRecords.
 */
package com.priroto.walkerpal.modules.goal

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

/** A pull down reloads the first page of records; a pull up loads the next page while there are more. */
class MultiPurposeListener(private val activity: CompetitionResultActivity) : SimpleMultiPurposeListener() {
    override fun onRefresh(refreshLayout: RefreshLayout) {
        activity.page = activity.firstPage
        activity.loadRecords()
        // The header closes at once and does not wait for loadRecords to return.
        refreshLayout.finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (activity.hasMore) {
            activity.page++
            activity.loadRecords()
            refreshLayout.finishLoadMore()
        } else {
            // Once hasMore is false, the footer shows that there is no more data and page is left
            // as it is.
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }
}
