/*
 * When run, this sets up the sign-in RecyclerView in two steps. First it installs a non-scrolling
 * horizontal layout manager. Then it attaches an adapter over fragment.signList, sized from the
 * RecyclerView's width, and routes taps to SignListItemClickListener, which reads the fragment
 * back through this runnable.
 */
package com.zenvevo.walkerpal.home

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.home.view.SignInAdapter

internal class SignListRunnable(val fragment: HomeFragment) : Runnable {
    override fun run() {
        fragment.view!!.findViewById<RecyclerView>(R.id.signInRecyclerView).apply {
            layoutManager = SignListLayoutManager(
                this@SignListRunnable,
                fragment.activity as Context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        }
        fragment.apply {
            // The width is read when run executes; before the RecyclerView has been laid out,
            // Android reports it as 0.
            SignInAdapter(
                signList,
                this.view!!.findViewById<RecyclerView>(R.id.signInRecyclerView).width
            ).also { signInAdapter ->
                signInAdapter.setOnItemClickListener(SignListItemClickListener(this@SignListRunnable))
                this.view!!
                    .findViewById<RecyclerView>(R.id.signInRecyclerView).adapter =
                    signInAdapter
            }
        }
    }
}
