/*
 * Runs one login prompt button. Action 0 starts the login chooser with notSplashLogin set to true,
 * and every other action leaves the screen as it is.
 */
package unnamed

import android.content.Context
import app.walker.core.common.ActivityIntent
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity

/** The buttons of the login prompt: 0 (登录) opens the login chooser, 1 (取消) does nothing. */
class AlertButtonListener(private val action: Int, private val context: Context) : () -> Unit {
    override fun invoke() {
        if (action == 0) {
            context.startActivity(ActivityIntent(context, LoginPathChooseActivity::class.java).putExtra("notSplashLogin", true))
        }
    }
}
