/*
 * Hosts a home fragment and a tools fragment in one container and switches between them: each
 * switch hides both, then shows or lazily adds the chosen one, all in one transaction. The two
 * nullable fields are the activity's only references to these fragments. initData fills them from
 * the fragment manager before any tab is shown, so a restored activity reuses the existing
 * fragments instead of adding new ones. Each switch first closes the home fragment's dialogs and
 * greys both tabs before highlighting the chosen one. Activity results go only to the fragment
 * tagged as home, and leaving the screen takes two back presses within two seconds.
 */
package com.gm.wifi.omnipotentpsd.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity
import com.gm.wifi.omnipotentpsd.ui.connect.NewWiFiFragmentDS
import com.gm.wifi.omnipotentpsd.ui.tools.ToolsFragment

import com.gm.wifi.omnipotentpsd.ext.prepareFinish
import com.gm.wifi.omnipotentpsd.utils.SpUtils

/**
 * 主页面，切换首页与工具两个标签
 * */
class MainActivityMR:MRBaseActivity(){
    /**
     * Starts at zero, so the first back press always shows the toast: the current time minus zero
     * is far above 2000 ms.
     */
    private var lastBackPressTime: Long = 0
    /**
     * initData and onActivityResult look up the home fragment by this tag, so every path that adds
     * that fragment must pass it.
     */
    private val HOME_FRAGMENT_TAG="homeFragment"

    private var homeFragment : NewWiFiFragmentDS?=null
    private var toolsFragment : ToolsFragment?=null

    override fun getLayoutId(): Int {
       return R.layout.activity_main
    }

    override fun initView() {
        SpUtils.put("isFirstInstallApp", false)
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
            showHomeTab()
        }

        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {
            showToolsTab()
        }

    }

    private fun showToolsTab() {
        // 清理所有WiFi弹窗
        dismissDialogs()

        // 重置所有标签的颜色
        resetTabColors()

        // 隐藏当前显示的Fragment
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Only hide operations are queued here, and they apply together with the show or add at
        // commit, so only the selected tab ends up visible.
        hideFragments(fragmentTransaction)

        // 懒加载逻辑、如果 toolsFragment 为null，则创建并添加到 FragmentTransaction 中
        if (toolsFragment == null) {
            toolsFragment = ToolsFragment()
            toolsFragment?.let {
                // Added without a tag; after a restore, initData finds it again by its type
                // instead.
                fragmentTransaction.add(R.id.flayout,it)
            }
        } else {
            toolsFragment?.let { fragmentTransaction.show(it) }
        }

        // 设置Tools标签的颜色
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_two_on)
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.blue_primary))

        // 提交FragmentTransaction
        fragmentTransaction.commit()
    }

    private fun showHomeTab() {
        // 清理所有WiFi弹窗
        dismissDialogs()

        // 重置所有标签的颜色
        resetTabColors()

        // 隐藏当前显示的Fragment
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        hideFragments(fragmentTransaction)

        // 懒加载逻辑，如果homeFragment为null，则创建并添加到fragmentTransaction中
        if (homeFragment == null) {
            homeFragment = NewWiFiFragmentDS()
            homeFragment?.let {
                fragmentTransaction.add(R.id.flayout,it,HOME_FRAGMENT_TAG)
            }
        } else {
            homeFragment?.let {
                fragmentTransaction.show(it)
            }
        }

        // 设置Home标签的颜色
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_one_on)
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.blue_primary))

        // 提交fragmentTransaction
        fragmentTransaction.commit()
    }

    /**
     * Closes the home tab's Wi-Fi dialogs (sharing and waiting) that are still showing.
     */
    private fun dismissDialogs() {
        // A dialog is dismissed only while it is showing; if the fragment or a dialog is null,
        // that step is skipped.
        homeFragment?.sharingDialog?.let { if (it.isShowing) it.dismiss() }
        homeFragment?.locationDialog?.let { if (it.isShowing) it.dismiss() }
    }

    private fun resetTabColors() {
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.gray_text_color))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.gray_text_color))

        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_one_default)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_two_default)
    }

    /**
     * Works only on the caller's transaction and commits nothing itself, so nothing changes until
     * the caller commits.
     */
    private fun hideFragments(fragmentTransaction: FragmentTransaction) {
        homeFragment?.let { fragmentTransaction.hide(it) }
        toolsFragment?.let { fragmentTransaction.hide(it) }

    }

    override fun initData(bundle: Bundle?) {
        // The home fragment is created here, so showHomeTab later takes its show branch instead of
        // creating another. After a restore the fragment manager already holds the tabs: they are
        // taken up again, and the tab that was showing is selected again.
        homeFragment = supportFragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG) as? NewWiFiFragmentDS
        toolsFragment = supportFragmentManager.fragments.filterIsInstance<ToolsFragment>().firstOrNull()
        when {
            homeFragment == null -> addHomeFragment()
            // Tools is treated as the selected tab only if it exists and is not hidden; in every
            // other restored case home is shown.
            toolsFragment?.isHidden == false -> showToolsTab()
            else -> showHomeTab()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 交给对应的Fragment处理
        val currentFragment =
            supportFragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG)
        // Only the fragment found under the home tag gets the result; if no fragment has that tag,
        // the result is not passed on.
        currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // 如果距上次按下返回键不超过2秒，则显示退出弹窗
        if (currentTime - lastBackPressTime <=  2000) {
            // finish is passed as a callback, so the activity closes only if prepareFinish calls
            // it.
            prepareFinish {
                finish() // 退出当前 Activity
            }
            
        } else {
            // 如果是第一次按下或者超过了2秒未连续按，则进行提示
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            // 更新上次按下返回键的时间
            lastBackPressTime = currentTime
        }
    }


    /**
     * Runs only when no home fragment exists at start. Unlike showHomeTab, it does not hide the
     * tools fragment or grey the tools tab.
     */
    private fun addHomeFragment(){
        homeFragment = NewWiFiFragmentDS()
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_one_on)
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.blue_primary))

        // 获取Fragment事务管理器
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // The !! cannot fail here, because the field was set a few lines above.
        transaction.add(R.id.flayout, homeFragment!!,HOME_FRAGMENT_TAG)
            .commit()
    }

    override fun onDestroy() {
        super.onDestroy()

    }

}
