/*
 * A Function0 whose invoke does nothing. The two shared instances carry dispatcher 0 and 1, and
 * both branches are empty, so invoking either instance has no effect.
 */
package com.priroto.walkerpal.modules.home

class NoOpOneAction private constructor(): Function0<kotlin.Unit> {
    private var dispatcher: Int = 0

    constructor(dispatcher: Int) : this() {
        this.dispatcher = dispatcher
    }

    companion object {
        @JvmField
        val ZERO_INSTANCE = NoOpOneAction(0)
        @JvmField
        val ONE_INSTANCE = NoOpOneAction(1)
    }

    override fun invoke() {
        when (dispatcher) {
            0 -> {
            }
            1 -> {
            }
            else -> throw NullPointerException()
        }
    }
}
