/*
 * Sets up the withdrawal record screen: a toolbar whose back arrow finishes the activity, a fixed
 * title and a vertical list. The list adapter starts from an empty list, and nothing here ever
 * fills it, so the list stays empty.
 */
package com.zenvevo.walkerpal.home

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.home.view.WithdrawRecordAdapter

/**
 * Opened from the menu entry of WithdrawActivity. ActivityIntent is used there to start it.
 */
class WithdrawRecordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_record)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).text = "提现记录"
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // A new empty ArrayList is passed straight to the adapter, so no reference to it is kept
        // here.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = WithdrawRecordAdapter(arrayListOf())
    }
}
