/*
 * Posts a SelectionEvent with the captured menu item's id on the default EventBus. MainActivity
 * schedules it 2000 ms after each tab selection.
 */
package com.priroto.walkerpal

import android.view.MenuItem

import app.walker.core.common.SelectionEvent

import org.greenrobot.eventbus.EventBus

class MenuItemRunnable(private val menuItem: MenuItem) : Runnable {
    override fun run() {
        EventBus.getDefault().post(SelectionEvent(menuItem.itemId))
    }
}
