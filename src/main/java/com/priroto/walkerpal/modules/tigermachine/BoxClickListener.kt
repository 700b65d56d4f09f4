/*
 * Handles a tap on one of TigerMachineFragment's four reward boxes. The fragment fixes the type
 * when it builds the listener from a box's status, and the type picks the action. Odd types open a
 * box through TigerMachineFragment.openBox, then show the gift_box image on that box view and
 * remove its listener, so one listener opens a box once. Even types only show a short toast.
 */
package com.priroto.walkerpal.modules.tigermachine

import android.view.View
import android.widget.Toast

import com.priroto.walkerpal.R

import kotlinx.android.synthetic.main.fragment_tiger_machine.*

class BoxClickListener(
    private val type: Int,
    private val fragment: TigerMachineFragment,
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                Toast.makeText(fragment.activityOf(), "宝箱已经开过啦~", Toast.LENGTH_SHORT).show()
            }
            // Odd type t opens boxList[(t - 1) / 2]. For example, type 5 opens boxList[2] and
            // updates box3, so boxList must hold that many entries. A type outside 0 to 7 throws
            // NullPointerException.
            1 -> {
                TigerMachineFragment.openBox(
                    fragment,
                    fragment.boxList[0].id
                )
                fragment.box1.setImageResource(R.drawable.gift_box)
                fragment.box1.setOnClickListener(null)
            }
            2 -> {
                Toast.makeText(fragment.activityOf(), "宝箱已经开过啦~", Toast.LENGTH_SHORT).show()
            }
            3 -> {
                TigerMachineFragment.openBox(
                    fragment,
                    fragment.boxList[1].id
                )
                fragment.box2.setImageResource(R.drawable.gift_box)
                fragment.box2.setOnClickListener(null)
            }
            4 -> {
                Toast.makeText(fragment.activityOf(), "宝箱已经开过啦~", Toast.LENGTH_SHORT).show()
            }
            5 -> {
                TigerMachineFragment.openBox(
                    fragment,
                    fragment.boxList[2].id
                )
                fragment.box3.setImageResource(R.drawable.gift_box)
                fragment.box3.setOnClickListener(null)
            }
            6 -> {
                Toast.makeText(fragment.activityOf(), "宝箱已经开过啦~", Toast.LENGTH_SHORT).show()
            }

            7 -> {
                TigerMachineFragment.openBox(
                    fragment,
                    fragment.boxList[3].id
                )
                fragment.box4.setImageResource(R.drawable.gift_box)
                fragment.box4.setOnClickListener(null)
            }

            else -> {
                throw NullPointerException()
            }
        }
    }
}
