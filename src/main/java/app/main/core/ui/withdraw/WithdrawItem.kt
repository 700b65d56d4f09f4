package app.main.core.ui.withdraw

import java.math.BigDecimal

/**
 * A withdraw tier from the server: its amount in yuan, whether only newcomers may take it, whether the
 * user can take it now, and whether it is the tier picked on the screen.
 */
data class WithdrawItem(val money: BigDecimal, val isNewerOnly: Boolean, val canCash: Boolean, var isSelected: Boolean)
