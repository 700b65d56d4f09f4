/*
 * Keeps one step count per calendar day in the default MMKV store, as a string set whose entries
 * are the local date and the count joined by a slash. storeStep reads the entries back through
 * getAllStep, swaps in today's count and writes the whole set again.
 */
package com.zenvevo.walkerpal.common

import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object WalkerManager {

    private const val MMKV_KEY_STEP_DATA = "MMKV_KEY_STEP_DATA"
    private const val SEPARATOR = "/"

    fun storeStep(step: Int) {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val stringSet = mutableSetOf<String>()
        var isExist = false
        getAllStep().forEach {
            if (it.key == today) {
                // Today's entry is replaced, not added to: storing 1500 over a saved 900 leaves
                // only today/1500.
                stringSet.add(it.key + SEPARATOR + step)
                isExist = true
            } else {
                stringSet.add(it.key + SEPARATOR + it.value)
            }
        }
        if (!isExist) {
            stringSet.add(today + SEPARATOR + step)
        }
        MMKV.defaultMMKV().encode(MMKV_KEY_STEP_DATA, stringSet)

    }

    fun getAllStep(): Map<String, Int> {
        val map = LinkedHashMap<String, Int>()
        try {
            MMKV.defaultMMKV().decodeStringSet(MMKV_KEY_STEP_DATA, mutableSetOf()).forEach {
                // A malformed entry throws, and the catch ends the loop, so only entries parsed
                // before it are returned.
                map[it.split(SEPARATOR)[0]] = it.split(SEPARATOR)[1].toInt()
            }
        } catch (e: Exception) {
        }
        return map
    }

}
