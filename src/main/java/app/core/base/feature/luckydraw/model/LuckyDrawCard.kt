package app.core.base.feature.luckydraw.model

/** A ticket of the lucky draw round: status 1 can be claimed, isGet 1 is claimed. */
data class LuckyDrawCard(val id: Int, val time: String, val status: Int, val isGet: Int)
