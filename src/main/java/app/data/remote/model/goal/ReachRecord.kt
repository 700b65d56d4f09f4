package app.data.remote.model.goal

import com.google.gson.annotations.SerializedName

/** One entry of the user's in a step race: its period, pool, entrants, status (1..5) and coins won. */
class ReachRecord(
    val day: Int = 0,
    val count: Int = 0,
    @SerializedName("people_count") val peopleCount: Int = 0,
    val status: Int = 0,
    val coin: Int = 0
)
