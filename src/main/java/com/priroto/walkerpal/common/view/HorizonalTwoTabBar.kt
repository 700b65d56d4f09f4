/*
 * Two-tab selector bar built from an inflated layout that holds tabOne and tabTwo. The chosen tab
 * is shown through each view's selected state and tracked in currentTab as TAB_ONE or TAB_TWO. A
 * tap goes through onClick, which ignores the tab that is already current, updates both views via
 * setTabClick and then notifies the listener.
 */
package com.priroto.walkerpal.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.priroto.walkerpal.R

class HorizonalTwoTabBar : LinearLayout, View.OnClickListener {
    private var barClickListener: OnTabSelectListener? = null
    lateinit var layoutInflater: LayoutInflater
    /**
     * Starts at -1, but the constructor sets it to TAB_ONE to match the tab it marks as selected.
     */
    private var currentTab: Int = -1
    private var viewCache: HashMap<Int, View?>? = null
    public var tabSwitchEnabled = false;
    /**
     * Inflates with this as root, so tabOne and tabTwo must exist in that layout before
     * getCachedView casts them below.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        currentTab = TAB_ONE
        layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(2131427703, this);
        (getCachedView(R.id.tabOne) as TextView).isSelected = true
        (getCachedView(R.id.tabTwo) as TextView).isSelected = false

        (getCachedView(R.id.tabOne) ?: throw NullPointerException()).setOnClickListener(this)
        (getCachedView(R.id.tabTwo) ?: throw NullPointerException()).setOnClickListener(this)
    }


    override fun onClick(v: View) {
        if (v.id == (getCachedView(R.id.tabOne) as TextView).id) {
            if (currentTab == TAB_ONE) return
            setTabClick(TAB_ONE)
            // Without a listener the selection still changes, and only the notification is
            // skipped.
            barClickListener ?: return
            barClickListener?.onTabSelected(TAB_ONE) ?: throw NullPointerException()
        } else if (v.id == (getCachedView(R.id.tabTwo) as TextView).id) {
            if (currentTab == TAB_TWO) return
            setTabClick(TAB_TWO)
            barClickListener ?: return
            barClickListener?.onTabSelected(TAB_TWO) ?: throw NullPointerException()
        }


    }

    fun setBarClickListener(listener: OnTabSelectListener) {
        barClickListener = listener
    }


    /**
     * A view that is found is reused on later calls. A null result is stored too, but the null
     * check makes the next call search again.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!!.get(id)
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!!.put(id, view)
        }
        return view
    }

    /**
     * Any value other than TAB_ONE selects tab two. This method does not notify the listener, so
     * it sets the tab silently.
     */
    fun setTabClick(tab: Int) {
        if (tab == TAB_ONE) {
            (getCachedView(R.id.tabOne) as TextView).isSelected = true
            (getCachedView(R.id.tabTwo) as TextView).isSelected = false
            currentTab = TAB_ONE
        } else {
            (getCachedView(R.id.tabOne) as TextView).isSelected = false
            (getCachedView(R.id.tabTwo) as TextView).isSelected = true
            currentTab = TAB_TWO
        }
    }


    interface OnTabSelectListener {
        fun onTabSelected(index: Int)
    }

    fun getCurrentChooseTab(): Int {
        return currentTab
    }

    companion object {
        const val TAB_ONE = 1001
        const val TAB_TWO = 1002

    }


}
