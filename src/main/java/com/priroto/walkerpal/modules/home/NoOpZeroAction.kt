package com.priroto.walkerpal.modules.home

class NoOpZeroAction private constructor(): Function0<kotlin.Unit> {
    private var _dispatcher: Int = 0

    constructor(mDispatcher: Int) : this() {
        _dispatcher = mDispatcher
    }

    companion object {
        @JvmField
        val ZERO_INSTANCE = NoOpZeroAction(0)
        @JvmField
        val ONE_INSTANCE = NoOpZeroAction(1)
    }

    /**
     * Dispatcher 0 or 1 does nothing; any other value, possible only through the public
     * constructor, throws.
     */
    override fun invoke() {
        when (_dispatcher) {
            0 -> {
            }
            1 -> {
            }
            else -> throw NullPointerException()
        }
    }
}
