/*
 * Declares GetCoinDubbleAlert as a class with no members or behaviour.
 */
package com.zenvevo.walkerpal.alert

class GetCoinDubbleAlert {
}
