/*
 * Keeps the process-wide session. While its in-memory field is null, the token is read from MMKV,
 * and every write goes to both places. The guest and logged-before flags live only in MMKV, while
 * user info, coins and rate stay in memory.
 */
package app.walker.core.common

import com.tencent.mmkv.MMKV
import walk.app.core.common.UserInfo

/**
 * The signed-in user: the login token (kept in MMKV across starts), the user's info, coins and the
 * coins-per-yuan rate.
 */
object UserSession {
    private const val MMKV_KEY_USER_LOGIN_TOKEN = "MMKV_KEY_USER_LOGIN_TOKEN"
    private const val MMKV_KEY_USER_IS_GUEST = "MMKV_KEY_USER_IS_GUEST"
    private const val MMKV_KEY_SESSION_LOGGED_BEFORE = "MMKV_KEY_SESSION_LOGGED_BEFORE"

    /**
     * Null in memory after a restart, so the saved token is read on each access until one is set.
     */
    var token: String? = null
        get() = field ?: MMKV.defaultMMKV().decodeString(MMKV_KEY_USER_LOGIN_TOKEN, null)
        set(value) {
            field = value
            MMKV.defaultMMKV().putString(MMKV_KEY_USER_LOGIN_TOKEN, value)
        }

    var userInfo: UserInfo? = null

    var coins: Int = 0

    /** Coins per yuan. */
    var rate: Int = 0

    fun isLoggedIn(): Boolean = !token.isNullOrEmpty()

    /** A session the server gave this device without a phone or WeChat login. */
    fun isGuest(): Boolean = isLoggedIn() && MMKV.defaultMMKV().getBoolean(MMKV_KEY_USER_IS_GUEST, false)

    /** The Authorization header value for the session. */
    fun authorization(): String = "Bearer ${token ?: ""}"

    fun userId(): String = userInfo?.userId ?: ""

    /** True until a phone or WeChat login has been made on this device. */
    fun hasNoSessionLoggedBefore(): Boolean =
        !MMKV.defaultMMKV().getBoolean(MMKV_KEY_SESSION_LOGGED_BEFORE, false)

    fun login(token: String, guest: Boolean) {
        this.token = token
        MMKV.defaultMMKV().putBoolean(MMKV_KEY_USER_IS_GUEST, guest)
        // Guest logins leave the logged-before flag alone, so a guest-only device keeps
        // hasNoSessionLoggedBefore true.
        if (!guest) MMKV.defaultMMKV().putBoolean(MMKV_KEY_SESSION_LOGGED_BEFORE, true)
    }

    fun logout() {
        // Goes through the setter, so the stored token is written too; rate and the MMKV flags are
        // left as they were.
        token = null
        userInfo = null
        coins = 0
    }
}
