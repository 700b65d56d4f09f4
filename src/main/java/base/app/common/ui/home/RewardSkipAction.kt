/*
 * A shared no-argument callback that does nothing.
 */
package base.app.common.ui.home

/** Nothing to do when the red packet's video grants its reward: the packet is credited when it closes. */
object RewardSkipAction : () -> Unit {
    override fun invoke() {}
}
