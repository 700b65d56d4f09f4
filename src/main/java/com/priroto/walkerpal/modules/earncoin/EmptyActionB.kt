/*
 * A callback that does nothing when invoked, with two prebuilt instances.
 */
package com.priroto.walkerpal.modules.earncoin

class EmptyActionB(
    private val code: Int
) : (() -> Unit) {
    override fun invoke() {
        // 空回调
    }

    /**
     * Both instances are created once, when the class is first initialized.
     */
    companion object {
        @JvmField
        val zeroCodeInstance = EmptyActionB(0)

        @JvmField
        val oneCodeInstance = EmptyActionB(1)
    }
}
