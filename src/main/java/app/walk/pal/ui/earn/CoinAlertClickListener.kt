/*
 * A Kotlin function object, so it can be passed where a plain no-argument callback is expected.
 */
package app.walk.pal.ui.earn

import com.priroto.walkerpal.modules.earncoin.EarnCoinFragment

/** The coin dialog's way on to the app wall (after its done page): the wall opens with 3000 coins. */
class CoinAlertClickListener(private val fragment: EarnCoinFragment) : () -> Unit {
    override fun invoke() {
        fragment.showAppWall(3000, "Donepage")
    }
}
