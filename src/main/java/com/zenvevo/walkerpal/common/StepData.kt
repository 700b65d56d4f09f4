/*
 * Pairs a date string with a mutable step count; equals and hashCode use both.
 */
package com.zenvevo.walkerpal.common

data class StepData(val date: String, var step: Int)
