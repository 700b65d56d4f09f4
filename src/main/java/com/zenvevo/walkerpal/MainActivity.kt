/*
 * Hosts the main screen: a three-page pager of home, walk record and me fragments switched by a
 * bottom navigation bar. onCreate first builds the pager adapter, then swaps the bar's menu for
 * this screen's own and maps each menu id to a pager position through the shared index constants,
 * so menu ids and adapter positions must stay matched. The status bar is set up separately in
 * initStatusBar.
 */
package com.zenvevo.walkerpal

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.gyf.barlibrary.ImmersionBar
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.modules.home.view.NoScrollViewPager
import com.zenvevo.walkerpal.home.HomeFragment
import com.zenvevo.walkerpal.me.MeFragment
import com.zenvevo.walkerpal.walkrecord.WalkRecordFragment

class MainActivity : BaseActivity() {

    /**
     * Page positions of the three tabs: 0 is home, 1 is walk record, 2 is me.
     */
    private companion object {
        const val INDEX_WALK_RECORD = 1
        const val INDEX_PERSONAL_CENTER = 2
        const val INDEX_HOME = 0
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so
        // each tab's fragment is built once and then reused; with this behavior only the shown
        // page is resumed and the others stop at started.
        findViewById<NoScrollViewPager>(R.id.viewPager).adapter = object :
            FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    INDEX_HOME -> {
                        HomeFragment()
                    }
                    INDEX_WALK_RECORD -> {
                        WalkRecordFragment()
                    }
                    INDEX_PERSONAL_CENTER -> {
                        MeFragment()
                    }
                    else -> {
                        // The adapter asks only for positions below getCount, so with a count of 3
                        // this plain Fragment is never built and just closes the when.
                        Fragment()
                    }
                }
            }

            override fun getCount(): Int {
                return 3
            }
        }
        // A limit of 2 with three pages keeps all three pages created and attached from the first
        // layout on, so switching tabs does not rebuild their views.
        findViewById<NoScrollViewPager>(R.id.viewPager).offscreenPageLimit = 2
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // A null tint lets the menu icons keep their own drawable colors instead of the bar's
        // tint.
        bottomNavigationView.itemIconTintList = null
        // activity_main names the main program's menu; this screen's three tabs are its own.
        bottomNavigationView.menu.clear()
        bottomNavigationView.inflateMenu(R.menu.bottom_navigation_zenvevo)
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {

                when(menuItem.itemId){
                    R.id.navigation_home -> {
                        findViewById<NoScrollViewPager>(R.id.viewPager)
                            .setCurrentItem(INDEX_HOME)

                    }
                    R.id.navigation_walkrecord -> {
                        findViewById<NoScrollViewPager>(R.id.viewPager)
                            .setCurrentItem(INDEX_WALK_RECORD)
                    }

                    R.id.navigation_me -> {
                        findViewById<NoScrollViewPager>(R.id.viewPager)
                            .setCurrentItem(INDEX_PERSONAL_CENTER)
                    }

                }
                // Returning true marks the tapped item as selected; an id not matched above is
                // still selected but leaves the page unchanged.
                return true
            }

        })
    }


    override fun initStatusBar() {
        // Applies ImmersionBar's default settings to this activity's status bar.
        ImmersionBar.with(this).init()
    }
}
