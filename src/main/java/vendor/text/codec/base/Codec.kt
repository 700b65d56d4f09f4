/*
 * decode turns Base64 into UTF-8 text. Malformed Base64 makes it throw IllegalArgumentException.
 */
package vendor.text.codec.base

import android.util.Base64

/** Reads the Base64 text the server sends level data in. */
object Codec {
    fun decode(text: String): String = String(Base64.decode(text, Base64.DEFAULT), Charsets.UTF_8)
}
