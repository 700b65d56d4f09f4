/*
 * A CountDownTimer that writes the remaining time into a TextView on every tick and calls onDone
 * at the end.
 */
package app.walker.core.ui.home.timer

import android.os.CountDownTimer
import android.widget.TextView

/** Counts down to the new user's first withdrawal in the view (mm:ss.SS), then runs onDone. */
class NewUserTimer(
    millisInFuture: Long,
    countDownInterval: Long,
    private val view: TextView,
    private val onDone: () -> Unit
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        // Minutes are not wrapped, and hundredths come from millis / 10 % 100. For example, 65430
        // ms shows 01:05.43.
        view.text = String.format(
            "%02d:%02d.%02d后可提现0.3元", millisUntilFinished / 60000, millisUntilFinished / 1000 % 60,
            millisUntilFinished / 10 % 100
        )
    }

    override fun onFinish() {
        onDone()
    }
}
