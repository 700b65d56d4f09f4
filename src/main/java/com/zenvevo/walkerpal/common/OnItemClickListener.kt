/*
 * Callback interface that reports a click by the item's position index.
 */
package com.zenvevo.walkerpal.common

interface OnItemClickListener {
    fun onClick(position: Int)
}
