/*
 * One withdrawal option whose only mutable field, isSelected, drives its highlight.
 */
package com.zenvevo.walkerpal.home.view

data class WithdrawData(val money: Int, val newerOnly: Boolean, var isSelected: Boolean)
