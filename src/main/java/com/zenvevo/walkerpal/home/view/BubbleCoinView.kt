package com.zenvevo.walkerpal.home.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * A bonus-coin bubble of the home page; its text is the number of coins it holds.
 */
class BubbleCoinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)
