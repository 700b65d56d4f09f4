/*
 * config reads RemoteConfig's values afresh on each access and may be null.
 */
package base.app.core.config

import lib.app.core.config.RemoteConfig
import org.json.JSONObject

/** The server's settings for this app (ad slot ids and the like), from the last config fetch. */
object ServerConfig {
    val config: JSONObject?
        get() = RemoteConfig.values()
}
