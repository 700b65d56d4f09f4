package app.main.core.ui.withdraw

/**
 * Every field is a string, including amount and date.
 */
data class WithdrawRecord(val title: String, val date: String, val amount: String, val operation: String)
