/*
 * Open base activity that the app's screens extend to share a few UI helpers. onCreate loads the
 * sound list from SoundPlayer and sets up a white status bar with dark icons through ImmersionBar.
 * Toasts and the spinner progress dialog are each kept in one reusable field, and progressShowing
 * records whether the dialog needs dismissing. onDestroy dismisses any showing dialog and then
 * releases ImmersionBar.
 */
package com.priroto.walkerpal

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import base.app.core.audio.media.sound.SoundPlayer
import base.app.data.model.SoundItem

import com.gyf.barlibrary.ImmersionBar
import com.welsatro.ad.R

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {
    var toast: Toast? = null
    var progressDialog: ProgressDialog? = null
    var progressShowing: Boolean = false

    /**
     * Set only in onCreate, so playSound called before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var soundList: List<SoundItem>


    /**
     * A non-null context creates a new toast on its application context and keeps it. A null
     * context reuses the last kept toast, and if none exists yet the message is only logged.
     */
    open fun showToast(context: Context?, msg: String) {
        val toast: Toast?
        if (context == null) {
            toast = this.toast
        } else {
            toast = Toast.makeText(context.applicationContext, "", Toast.LENGTH_SHORT)
            this.toast = toast
        }
        if (toast != null) {
            toast.duration = Toast.LENGTH_SHORT
            toast.setText(msg)
            toast.show()
        } else {
            Log.i("TToast", "toast msg: $msg")
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        soundList = SoundPlayer.sounds
        initStatusBar()
    }
    /**
     * Acts only when marked as showing and clears the flag, so a second call does nothing.
     */
    open fun dismissProgressDialog() {
        if (progressDialog != null && progressShowing) {
            if (progressDialog != null) {
                progressDialog?.dismiss()
            }
            progressShowing = false
        }
    }
    open fun playSound() {
        // Plays the third entry, so the list needs at least three sounds or an
        // IndexOutOfBoundsException is thrown.
        SoundPlayer.play(soundList[2])
    }
    open fun initStatusBar() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true)
            .statusBarColor(R.color.white).init()
    }
    /**
     * The dialog is built once and reused, and only its message changes between calls.
     */
    open fun showProgressDialog(hint: String?) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        }
        progressDialog?.setMessage(hint)
        progressDialog?.setCancelable(true)
        progressDialog?.show()
        progressShowing = true
    }

    override fun onDestroy() {
        // A progress dialog still showing would outlive the activity's window.
        dismissProgressDialog()
        super.onDestroy()
        ImmersionBar.with(this).destroy()
    }
}
