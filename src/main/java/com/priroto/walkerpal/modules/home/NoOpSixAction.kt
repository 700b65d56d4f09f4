/*
 * A single shared Function0 whose invoke does nothing and returns Unit.
 */
package com.priroto.walkerpal.modules.home

object NoOpSixAction : Function0<kotlin.Unit> {
    override fun invoke() {
    }
}
