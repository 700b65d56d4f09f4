/*
 * Shows a full-screen dimmed dialog for a turntable award. It loads an express ad into adContainer
 * and shows the received count. It reads the reward's name from the local reward database and
 * picks an image by award id. The main button is either a pulsing double-coin offer or a plain
 * button that closes the dialog. Callers set onCloseAction and onDoubleCoinAction.
 * GetDebrisAlertClickListener routes each click by its kind code to dismissal and one of these
 * callbacks. The scale animator exists only in double-coin mode and is cancelled when the dialog
 * is dismissed.
 */
package com.priroto.walkerpal.modules.turntable

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import app.shared.common.base.callback.ExpressAdListener
import lib.app.core.ad.FeatureFlags
import base.app.core.ad.express.AdManager
import app.main.storage.db.RewardBean
import app.main.storage.db.DaoSession
import app.main.storage.db.DbOpenHelper

import com.priroto.greendao.gen.CardThemeDao
import com.priroto.greendao.gen.GameCardDao
import com.priroto.greendao.gen.TurnRewardDao
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert

import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.database.StandardDatabase
import org.greenrobot.greendao.identityscope.IdentityScopeType
import org.greenrobot.greendao.internal.DaoConfig

import java.util.HashMap

class GetDebrisAlert(
  context: Context,
  private val doubleCoinsEnable: Int,
  private val awardId: Int,
  private val getDebrisCount: Int
) :
  BaseAlert(context) {
  /**
   * Stays null unless doubleCoinsEnable is 1, so the cancel in the dismiss listener then does
   * nothing.
   */
  private var animator: ValueAnimator? = null
  /**
   * Runs after the dialog is dismissed when the double-coin button is tapped.
   */
  var onDoubleCoinAction: (() -> Unit)? = null
  /**
   * Runs before dismissal when the X or the plain button is tapped.
   */
  var onCloseAction: (() -> Unit)? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(2131427393)
    findViewById<FrameLayout>(R.id.container)!!.visibility = View.VISIBLE

    AdManager.loadAd("AD_PLACEMENT_EXPRESS_ALLINONE", ExpressAdListener(this), context, findViewById<FrameLayout>(R.id.adContainer)!!)
    window?.setDimAmount(0.9f)
    window?.setBackgroundDrawableResource(android.R.color.transparent)
    // The attributes are changed and written back so the window fills the screen in both
    // directions.
    val attributes = window?.attributes
    attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
    attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
    window?.attributes = attributes
    findViewById<ImageView>(R.id.closeButton)!!
      .setOnClickListener(GetDebrisAlertClickListener(0x0, this))
    // An off flag hides the button whatever doubleCoinsEnable says, and an invisible view takes no
    // taps, so neither action can fire from it.
    if (FeatureFlags.doubleCoinEnabled.not()) {
      findViewById<TextView>(R.id.doubleCoinButton)!!.visibility = View.INVISIBLE
    }
    // The layout text is a prefix: with getDebrisCount 3 it reads prefix + "X3".
    val getCount = findViewById<TextView>(R.id.getCount)!!.text.toString() + 'X' + getDebrisCount
    findViewById<TextView>(R.id.getCount)!!.text = getCount

    // A value of 1 turns the button into a pulsing double-coin offer. Any other value makes it a
    // plain 好的 button that closes as the X does, with the debris name hidden.
    if (doubleCoinsEnable == 1) {
      findViewById<TextView>(R.id.doubleCoinButton)!!
        .setBackgroundResource(2131165515)
      findViewById<TextView>(R.id.doubleCoinButton)!!.text = ""
      findViewById<TextView>(R.id.doubleCoinButton)!!
        .setOnClickListener(GetDebrisAlertClickListener(0x1, this))

      // Scales the button between 1.0 and 1.1 and back, 800 ms each way, without end until
      // dismissal cancels it.
      animator = ValueAnimator.ofFloat(1.0f, 1.1f)
      animator?.repeatCount = ValueAnimator.INFINITE
      animator?.repeatMode = ValueAnimator.REVERSE
      animator?.duration = 800
      animator?.addUpdateListener { animation ->
        findViewById<TextView>(R.id.doubleCoinButton)!!
          .scaleX = (animation.animatedValue as Float)
        findViewById<TextView>(R.id.doubleCoinButton)!!
          .scaleY = (animation.animatedValue as Float)
      }
      animator?.start()
    } else {
      findViewById<TextView>(R.id.doubleCoinButton)!!
        .setBackgroundResource(2131165523)
      findViewById<TextView>(R.id.doubleCoinButton)!!.text = "好的"

      findViewById<TextView>(R.id.debrisName)!!.visibility = View.INVISIBLE

      findViewById<TextView>(R.id.doubleCoinButton)!!
        .setOnClickListener(GetDebrisAlertClickListener(0x0, this))
    }
    // Opens "reward_db" and builds a session with three DAO configs. It then queries the single
    // turntable reward row whose RewardId equals awardId, and the row is read into reward before
    // the database is closed.
    val db = DbOpenHelper(getContext(), "reward_db").writableDatabase
    val database = StandardDatabase(db)
    val daoConfigMap = HashMap<Class<out AbstractDao<*, *>>, DaoConfig>()
    daoConfigMap[CardThemeDao::class.java] = DaoConfig(database, CardThemeDao::class.java)
    daoConfigMap[GameCardDao::class.java] = DaoConfig(database, GameCardDao::class.java)
    daoConfigMap[TurnRewardDao::class.java] = DaoConfig(database, TurnRewardDao::class.java)
    val daoSession = DaoSession(database, IdentityScopeType.Session, daoConfigMap)
    val reward = daoSession.turnRewardDao.queryBuilder().where(TurnRewardDao.Properties.RewardId.eq(awardId)).build().unique() as RewardBean
    db.close()
    // Filled in both modes, though the plain-button branch has already hidden this view.
    findViewById<TextView>(R.id.debrisName)!!.text = reward.name

    // Ids 1 to 7 each map to a fixed image. Any other id hides the calendar image and the debris
    // layout and shows getChanceTv instead.
    when (awardId) {
      1 -> findViewById<ImageView>(R.id.rewardImg)!!
        .setImageResource(2131165542)
      2 -> findViewById<ImageView>(R.id.rewardImg)!!
        .setImageResource(2131165530)
      3 -> findViewById<ImageView>(R.id.rewardImg)!!
        .setImageResource(2131165566)
      4 -> findViewById<ImageView>(R.id.rewardImg)!!
        .setImageResource(2131165513)
      5 -> findViewById<ImageView>(R.id.rewardImg)!!
        .setImageResource(2131165559)
      6 -> findViewById<ImageView>(R.id.rewardImg)!!
        .setImageResource(2131165514)
      7 -> findViewById<ImageView>(R.id.rewardImg)!!
        .setImageResource(2131165532)
      else -> {
        findViewById<ImageView>(R.id.calendarImageView)!!.visibility = View.INVISIBLE
        findViewById<FrameLayout>(R.id.debrisLayout)!!.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.getChanceTv)!!.visibility = View.VISIBLE
      }
    }

    setOnDismissListener {
      animator?.cancel()
    }
  }

  /**
   * kind 0x0 runs onCloseAction and then dismisses. 0x1 dismisses and then runs
   * onDoubleCoinAction. 0x2 only dismisses, and other values do nothing. owner is cast with as?,
   * so an owner that is not a GetDebrisAlert makes every click a no-op.
   */
  class GetDebrisAlertClickListener(private val kind: Int, private val owner: Any) :
    View.OnClickListener {
    override fun onClick(view: View?) {
      when (kind) {
        0x0 -> {
          (owner as? GetDebrisAlert)?.onCloseAction?.invoke()
          (owner as? GetDebrisAlert)?.dismiss()
        }
        0x1 -> {
          (owner as? GetDebrisAlert)?.dismiss()
          (owner as? GetDebrisAlert)?.onDoubleCoinAction?.invoke()
        }
        0x2 -> (owner as? GetDebrisAlert)?.dismiss()
      }
    }
  }
}
