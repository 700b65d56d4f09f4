/*
 * A CountDownTimer for a text view. Each tick shows the prefix plus the remaining time, and the
 * finish shows zero and then runs onFinished.
 */
package base.app.core.ui.common.view

import android.os.CountDownTimer
import android.widget.TextView

/** Counts down in the text view as prefix plus HH:mm:ss, then runs onFinished. */
class CountDownTextTimer(
    millisInFuture: Long,
    countDownInterval: Long,
    private val target: TextView?,
    private val prefix: String,
    private val onFinished: () -> Unit = {}
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        target?.text = prefix + format(millisUntilFinished)
    }

    override fun onFinish() {
        // Writing 00:00:00 at the end is needed because the last tick comes before zero.
        target?.text = prefix + format(0)
        onFinished()
    }

    // Hours are not wrapped at 24. For example, 3723000 ms gives 01:02:03.
    private fun format(millis: Long): String =
        String.format("%02d:%02d:%02d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60)
}
