/*
 * Resolves through the system and then puts IPv4 addresses first. sortedBy is stable, so each
 * address family keeps the system's order.
 */
package base.app.core.net

import okhttp3.Dns
import java.net.Inet4Address
import java.net.InetAddress

/** The system's lookup, with IPv4 addresses tried first. */
class CustomDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> =
        Dns.SYSTEM.lookup(hostname).sortedBy { if (it is Inet4Address) 0 else 1 }
}
