package com.zenvevo.walkerpal.home.view

/**
 * Every field is a string, including money and date.
 */
data class WithdrawRecordData(val title: String, val date: String, val money: String, val operation: String)
