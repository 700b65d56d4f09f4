package base.app.main.home.model.checkin

/** A day of the daily check-in table, from the server's sign info. */
data class CheckInInfo(
    val day: Int,
    var status: SignStatus,
    val coins: Int,
    val taskId: Int,
    val taskType: Int,
    val isDouble: Int
)
