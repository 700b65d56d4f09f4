package app.main.core.ui.withdraw

/** A row of the withdraw records page: its title, date, amount and state, each as the text it shows. */
data class WithdrawRecord(val title: String, val date: String, val amount: String, val operation: String)
