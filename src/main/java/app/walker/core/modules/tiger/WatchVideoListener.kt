/*
 * Handles a tap when no chances remain: with ads on, chances are requested only after the video's
 * reward, otherwise at once. The reply's give_number appears in a chance dialog and the page
 * reloads; errors toast the server text. The companion's client is shared with DrawButtonListener.
 */
package app.walker.core.modules.tiger

import android.view.View
import android.widget.Toast
import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import app.walker.core.network.ApiParams
import app.walker.core.network.WalkerApi
import com.priroto.walkerpal.modules.tigermachine.TigerMachineFragment
import com.priroto.walkerpal.modules.tigermachine.alert.TigerGetChanceAlert
import lib.app.core.ad.FeatureFlags
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit

/**
 * The draw button without chances: a watched video (or, with ads off, the tap itself) gets the video's
 * chances from the server, shows them and reloads the page.
 */
class WatchVideoListener(private val fragment: TigerMachineFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Read on every tap, so a change to the flag applies to the next tap.
        if (FeatureFlags.adEnabled) {
            TigerMachineFragment.loadVideoAd(fragment, { getChances() }, "TigerVideoChance")
        } else {
            getChances()
        }
    }

    private fun getChances() {
        api.getVideoChances(UserSession.authorization(), ApiParams.commonParams()).enqueue(object : ApiCallback("videoChances") {
            override fun onSuccess(data: Any) {
                // A non-JSON reply shows a dialog with 0 chances.
                val given = (data as? JSONObject)?.optInt("give_number") ?: 0
                TigerGetChanceAlert(fragment.activityOf(), given).apply { ownerActivity = fragment.activityOf() }.show()
                fragment.loadTigerInfo()
            }

            override fun onError(error: String, errno: Int) {
                super.onError(error, errno)
                Toast.makeText(fragment.activityOf(), error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Created once and shared; every request on this client goes through AuthInterceptor.
     */
    companion object {
        /** The tiger machine's own client, on the fragment's base URL. */
        val api: WalkerApi = Retrofit.Builder()
            .client(OkHttpClient.Builder().addInterceptor(ApiParams.AuthInterceptor).build())
            .baseUrl("https://api.app-server.example/")
            .build()
            .create(WalkerApi::class.java)
    }
}
