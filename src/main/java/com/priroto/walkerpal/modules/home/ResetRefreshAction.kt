/*
 * Both dispatch values clear the fragment's dialogShowing flag first and then call checkRedPacket,
 * so the flag is already false when that check runs.
 */
package com.priroto.walkerpal.modules.home

class ResetRefreshAction(private val dispatching: Int, private val owner: ResetRefreshActions) : Function0<kotlin.Unit> {
    override fun invoke() {
        when (dispatching) {
            0 -> {
                owner.fragment.dialogShowing = false
                owner.fragment.checkRedPacket()
            }
            1 -> {
                owner.fragment.dialogShowing = false
                owner.fragment.checkRedPacket()
            }
            else -> throw NullPointerException()
        }
    }
}
