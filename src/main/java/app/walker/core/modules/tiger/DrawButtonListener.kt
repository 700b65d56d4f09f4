/*
 * Handles a draw tap while chances remain. The button is disabled and the draw is requested
 * through WatchVideoListener's shared client; a successful reply stores the balance and spins the
 * slot machine to the server's reels. When the last reel stops, the prize dialog opens and the
 * page reloads; an error toasts and reloads instead.
 */
package app.walker.core.modules.tiger

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import app.walker.core.network.ApiParams
import com.priroto.walkerpal.modules.tigermachine.TigerMachineFragment
import com.priroto.walkerpal.modules.tigermachine.alert.TigerDrawAlert
import kotlinx.android.synthetic.main.fragment_tiger_machine.*
import org.json.JSONObject

/**
 * The draw button with chances: spends one on the server, spins the reels to where the server stopped
 * them, then shows the prize with its double-coin offer (a reward video) and reloads the page.
 */
class DrawButtonListener(private val fragment: TigerMachineFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Disabled before the request so that repeated taps send no extra draws.
        fragment.drawBtn.isEnabled = false
        WatchVideoListener.api.draw(UserSession.authorization(), ApiParams.commonParams()).enqueue(object : ApiCallback("draw") {
            override fun onSuccess(data: Any) {
                val json = data as? JSONObject ?: return
                UserSession.coins = json.optInt("coins", UserSession.coins)
                spin(json)
            }

            override fun onError(error: String, errno: Int) {
                super.onError(error, errno)
                Toast.makeText(fragment.activityOf(), error, Toast.LENGTH_SHORT).show()
                fragment.loadTigerInfo()
            }
        })
    }

    private fun spin(json: JSONObject) {
        // Without the slot machine view nothing spins and no dialog shows, though the balance is
        // already stored.
        val machine = fragment.slotMachine ?: return
        val reels = json.optJSONArray("reels")
        // Set before any reel starts, so the stop cannot be missed.
        machine.setOnStopListener {
            TigerDrawAlert(fragment.activityOf(), json.optInt("level"), json.optInt("coin"), json.optInt("double_coins_enable")).apply {
                ownerActivity = fragment.activityOf()
                // Closing the prize dialog leads to the done-page interstitial.
                closeCallback = { TigerMachineFragment.showDonePageInterstitialAd(fragment) }
                doubleCoinCallback = {
                    TigerMachineFragment.loadVideoAd(fragment, { TigerMachineFragment.doubleCoins(fragment) }, "TigerDoubleCoins")
                }
            }.show()
            fragment.loadTigerInfo()
        }
        // The reels start one after another and stop in the same order, the right one last.
        val handler = Handler(Looper.getMainLooper())
        // e.g. a spinDelay of 300 starts the reels at 0, 300 and 600 ms; a missing reels entry
        // stops that reel at 0.
        listOf(machine.leftWheel, machine.middleWheel, machine.rightWheel).forEachIndexed { i, wheel ->
            handler.postDelayed({ machine.spinWheel(wheel, reels?.optInt(i) ?: 0) }, machine.spinDelay * i)
        }
    }
}
