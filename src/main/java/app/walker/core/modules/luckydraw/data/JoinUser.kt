package app.walker.core.modules.luckydraw.data

/** A user who joined the lucky draw. */
data class JoinUser(val uid: Int, val name: String, val avatar: String)
