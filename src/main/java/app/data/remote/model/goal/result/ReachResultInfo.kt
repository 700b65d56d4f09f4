package app.data.remote.model.goal.result

import com.google.gson.annotations.SerializedName

/**
 * A settled step race of the user's: reached (1) or not (0), race type, period, coins won, how many
 * reached the target, the pool, and whether the user may still sign up for the next period (0).
 */
class ReachResultInfo(
    val reached: Int = 0,
    @SerializedName("goal_type") val goalType: Int = 0,
    val day: Int = 0,
    val reward: Int = 0,
    @SerializedName("sign_up_next_status") val signUpNextStatus: Int = 0,
    @SerializedName("total_pool") val totalPool: Int = 0,
    @SerializedName("reach_count") val reachCount: Int = 0,
    @SerializedName("period_id") val periodId: Int = 0
)
