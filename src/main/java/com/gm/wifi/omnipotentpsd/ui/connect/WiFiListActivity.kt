/*
 * Shows a list of nearby Wi-Fi networks and switches between that list, a Wi-Fi-off panel and a
 * location-permission panel. initData shows a wait dialog, creates the adapter and starts
 * WifiScanner.checkAndScan with wifiListener, whose callbacks fill the adapter, show a panel or
 * open the location dialog. Tapping a row stores it in selectedInfo and registers
 * WifiStateReceiver. When the receiver sees the connect or disconnect it waits for, it calls
 * onConnectStatus, which unregisters it and schedules refreshList two seconds later. refreshList
 * marks which row is connected using ConnectionInfoProvider, moves that row to the top and
 * publishes its SSID through WifiTitleHolder.
 */
package com.gm.wifi.omnipotentpsd.ui.connect

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.bean.BannerUpdate
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseActivity
import com.gm.wifi.omnipotentpsd.ui.connect.wificore.DSWfInfo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import com.gm.wifi.omnipotentpsd.utils.WifiRecordStore
import com.gm.wifi.omnipotentpsd.utils.WifiTitleHolder
import com.gm.wifi.omnipotentpsd.ext.locationPermissions
import com.gm.wifi.omnipotentpsd.ext.requestPermissions
import com.gm.wifi.omnipotentpsd.ext.prepareView
import com.gm.wifi.omnipotentpsd.bean.MessageWrap
import app.feature.ui.common.component.dialog.SharingDialog
import com.wifi.module.core.ui.connect.canSetWifiEnabled
import com.wifi.module.core.ui.connect.canToggleWifi
import app.feature.ui.common.component.dialog.wifi.WifiPasswordDialog
import quabenia.app.module.core.ui.wifi.scan.ConnectStatusListener
import quabenia.app.module.core.ui.wifi.scan.ConnectionState
import quabenia.app.module.core.ui.wifi.scan.ConnectionInfoProvider
import quabenia.app.module.core.ui.wifi.scan.WifiUtils
import quabenia.app.module.core.ui.wifi.scan.LocationSettingsDialog
import quabenia.app.module.core.ui.wifi.scan.WifiScanner
import quabenia.app.module.core.ui.wifi.scan.WifiStateObserver
import quabenia.app.module.core.ui.wifi.scan.OnCompleteListener
import com.gm.wifi.omnipotentpsd.utils.WifiSwitchHelper
import com.gm.wifi.omnipotentpsd.utils.AppInfo
import com.gm.wifi.omnipotentpsd.utils.ClickUtils
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.utils.StatusBarHelper
import com.gm.wifi.omnipotentpsd.utils.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Lists nearby Wi-Fi networks from WifiScanner and follows the outcome of the tapped network
 * through a broadcast receiver that is registered on tap and dropped once a connect or disconnect
 * is seen, or when the screen is destroyed.
 */
class WiFiListActivity : MRBaseActivity(), ConnectStatusListener {


    /**
     * Created in initData before the first scan. wifiListener.onScanList replaces its data, and
     * refreshList edits that same data list in place.
     */
    var adapter: DSWifiAdapter? = null

    /**
     * Built lazily by getReceiver and never cleared when unregistered, so later row taps register
     * the same WifiStateReceiver instance again.
     */
    private var receiver: BroadcastReceiver? = null

    /**
     * The row tapped last. It is the same object as the adapter item, so refreshList can rewrite
     * its isConnected. That value decides which broadcast counts: a matching CONNECTED for a row
     * that was not connected, or a DISCONNECTED for a row that was.
     */
    var selectedInfo: DSWfInfo? = null

    private var waitDialog: SharingDialog? = null

    private var loadingDialog: LocationSettingsDialog? = null
    private val logTag = "WiFiConnectReceiver"

    /**
     * Set false by onNeedPermission. Pull-to-refresh and a granted permission request set it back
     * to true. While it is false, applyConnectionState shows the location panel instead of the
     * list.
     */
    var locationGranted = true

    /**
     * This mirrors the last setWifiEnabled value. While it is false, applyConnectionState changes
     * nothing.
     */
    var refreshing = false

    private val retryCount = 2

    /**
     * Filters for network-state and supplicant-state changes. It runs on each row tap, after
     * location permission is granted.
     */
    private fun registerReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        }
        registerReceiver(getReceiver(), intentFilter)
    }

    fun unregisterWifiReceiver() {
        receiver?.let {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example on a second call after onConnectStatus. The catch absorbs
            // that.
            try {
                unregisterReceiver(it)
            } catch (e: Exception) {
            }
        }
    }

    private fun registerWifiListener() {
        WifiScanner.checkAndScan(this, wifiListener)
    }


    /**
     * Double-checked creation. The outer read skips the lock once a receiver exists, and the inner
     * read stops two callers from each creating one. Every later call returns the same instance.
     */
    fun getReceiver(): BroadcastReceiver {
        return receiver ?: synchronized(WifiStateReceiver::class.java) {
            receiver ?: WifiStateReceiver().also { receiver = it }
        }
    }

    /**
     * Called by WifiStateReceiver when the awaited change arrives. refreshList then runs two
     * seconds later. The receiver is dropped, so further broadcasts are ignored until the next row
     * tap.
     */
    override fun onConnectStatus(status: String) {
        Log.e("wifi connect status = ", status)
        scheduleWifiScan()
        unregisterWifiReceiver()
    }

    /**
     * The same observer object is passed to checkAndScan on first load, on pull-to-refresh, after
     * a permission grant and when WifiSwitchHelper completes.
     */
    private val wifiListener = object : WifiStateObserver {
        override fun onNeedOpenLocation() {
            showLoadingDialogInstance()
        }
        // The value is stored before branching, so the refreshList scheduled by true sees
        // refreshing already set. A false value shows the Wi-Fi-off panel instead.
        override fun setWifiEnabled(status: Boolean) {
            this@WiFiListActivity.refreshing = status
            if (status) {
                scheduleWifiScan()
            } else {
                showWifiClosed()
            }
        }

        override fun onNeedPermission() {
            this@WiFiListActivity.locationGranted = false
            // Returns early without changing anything when the list view is not in the layout.
            // Otherwise it hides the list and the Wi-Fi-off panel and shows the location panel.
            val recyclerView = findViewById<RecyclerView>(R.id.rv_wifi_list) ?: return
            findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            recyclerView.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.VISIBLE

            ClickUtils.setOnClick(findViewById<TextView>(R.id.tv_wifi_loca), object : ClickUtils.OnClickListener {
                override fun onClick() {
                    requestPermissions(locationPermissions, 3) {
                        requestLocationPermission()
                    }
                }
            })
        }

        override fun onScanList(list: MutableList<DSWfInfo>?) {
            // Null or empty results are ignored, which leaves the previous rows and any open wait
            // dialog in place.
            if (list.isNullOrEmpty()) return
            adapter!!.setList(list)
            adapter!!.notifyDataSetChanged()
            // The title comes from the connected row, if any. Both dialogs close only after a
            // non-empty list has arrived.
            updateSsidTitle(list)
            dismissWaitDialog()
        }
    }

    /**
     * The panel button opens system Wi-Fi settings when canToggleWifi is false. Otherwise, after
     * location permission, it runs promptEnableWifi and asks WifiManager to turn Wi-Fi on.
     */
    fun showWifiClosed() {
        findViewById<RecyclerView>(R.id.rv_wifi_list).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE

        ClickUtils.setOnClick(findViewById<TextView>(R.id.tv_wifi_open2), object : ClickUtils.OnClickListener {
            override fun onClick() {
                if (!canToggleWifi()){
                    openWifiSettings()
                }else{
                    requestPermissions(locationPermissions, 3) {
                        // Opening settings does not stop the block. When canSetWifiEnabled is
                        // false, the settings screen, promptEnableWifi and the enable call all
                        // follow.
                        if (!canSetWifiEnabled()) {
                            openWifiSettings()
                        }
                        promptEnableWifi()
                        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                        wifiManager?.setWifiEnabled(true)
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_wifi_list

    override fun initView() {
    }

    @SuppressLint("MissingPermission")
    override fun initData(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirst2", true)
        // Unregistered in onDestroy. The @Subscribe methods below receive their events on the main
        // thread.
        EventBus.getDefault().register(this)
        StatusBarHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_com_title))
        // Shows the loading text. The dialog is closed by onScanList, by refreshList or by its own
        // 10-second timeout.
        showWaitDialog(false)
        // set adapter
        adapter = DSWifiAdapter(this, this)
        // This must come after the adapter is created, because onScanList dereferences adapter
        // with !!.
        WifiScanner.checkAndScan(this, wifiListener)

        // set recyclerview
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_wifi_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_wifi_list).adapter = adapter

        // Row taps act only after location permission is granted. A connected row opens
        // WifiPasswordDialog unless versionName equals "1.0.0". Any other row opens system Wi-Fi
        // settings. In both cases the receiver registered just before reports what happens to the
        // network.
        adapter!!.setOnItemChildClickListener { adapter, view, position ->
            requestPermissions(locationPermissions, 3) {
                // The lambda's adapter parameter shadows the field, and its data is cast to
                // DSWfInfo for each row.
                val item = adapter.data[position] as DSWfInfo
                selectedInfo = item
                registerReceiver()
                if (item.isConnected) {
                    if (AppInfo.versionName != "1.0.0") {
                        WifiPasswordDialog(this, item).show()
                    }
                } else {
                    val wifiIntent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    startActivityForResult(wifiIntent, 1000)
                }
            }
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting the flag before rescanning lets onNeedPermission set it false again if
                // permission is still missing. The refresh spinner closes at once instead of
                // waiting for scan results.
                this@WiFiListActivity.locationGranted = true
                registerWifiListener()
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

        })
        ClickUtils.setOnClick(findViewById<ImageView>(R.id.iv_com_back), object : ClickUtils.OnClickListener {
            override fun onClick() {
                finish()
            }
        })
        prepareView(findViewById<FrameLayout>(R.id.fl_n_a))
    }

    /**
     * Both location-panel buttons lead here. On grant it clears the missing-permission state and
     * starts a new scan.
     */
    fun requestLocationPermission() {
        requestPermissions(locationPermissions, 3) {
            locationGranted = true
            registerWifiListener()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun promptEnableWifi() {
        // The helper instance is not kept. Its completion callback starts a new scan through
        // wifiListener.
        WifiSwitchHelper(this, object : OnCompleteListener {
            override fun onComplete() {
                registerWifiListener()
            }

        })
    }

    fun openWifiSettings() {
        startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), 1000)
    }

    /**
     * Removes the event bus subscription and, if one was created, the Wi-Fi receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterWifiReceiver()
    }

    /**
     * An inner class, so it can read selectedInfo and call onConnectStatus and dismissWaitDialog
     * on the activity.
     */
    inner class WifiStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or a missing action ends handling here.
            val action = intent?.action ?: return
            if (action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                // Any exception while reading the NetworkInfo extra is printed and swallowed, so
                // one broadcast cannot crash the screen.
                try {
                    if (intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
                        val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                        val detailedState = info?.detailedState
                        Log.e(logTag, "$detailedState")
                        when (detailedState) {
                            NetworkInfo.DetailedState.CONNECTED -> {
                                Log.e(logTag, "CONNECTED")
                                // Quotes are stripped from the platform SSID before comparing. For
                                // example, a reported SSID of Home wrapped in quote marks becomes
                                // Home and then matches a row whose ssid is Home. The match counts
                                // only when the selected row was not connected when checked.
                                val ssid = WifiUtils.getSsid() ?: ""
                                if (selectedInfo?.isConnected == false && ssid.replace("\"", "") == selectedInfo?.ssid) {
                                    onConnectStatus("CONNECTED")
                                    ToastUtils.show("连接成功")
                                }
                            }
                            NetworkInfo.DetailedState.IDLE, NetworkInfo.DetailedState.DISCONNECTING, NetworkInfo.DetailedState.SCANNING -> {
                                Log.e(logTag, "DISCONNECTED")
                            }
                            NetworkInfo.DetailedState.DISCONNECTED -> {
                                Log.e(logTag, "DISCONNECTED")
                                // A disconnect is reported only when the selected row was marked
                                // connected. With no row selected, nothing happens.
                                selectedInfo?.let {
                                    if (it.isConnected) {
                                        this@WiFiListActivity.onConnectStatus("DISCONNECTED")
                                    }
                                }
                            }
                            NetworkInfo.DetailedState.SUSPENDED -> {
                                Log.e(logTag, "SUSPENDED")
                            }
                            NetworkInfo.DetailedState.CONNECTING -> {
                                Log.e(logTag, "CONNECTING")
                            }
                            NetworkInfo.DetailedState.AUTHENTICATING -> {
                                Log.e(logTag, "AUTHENTICATING")
                            }
                            NetworkInfo.DetailedState.FAILED -> {
                                Log.e(logTag, "FAILED")
                            }
                            NetworkInfo.DetailedState.BLOCKED -> {
                                Log.e(logTag, "BLOCKED")
                            }
                            NetworkInfo.DetailedState.OBTAINING_IPADDR -> {
                                Log.e(logTag, "OBTAINING_IPADDR： 额外信息：" + info?.extraInfo)
                            }
                            else -> {
                                Log.e(logTag, "Default")
                            }
                        }
                    } else {
                        Log.e(logTag, "广播中没有：WifiManager.EXTRA_NETWORK_INFO")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (action == WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) {
                // An authentication error closes the wait dialog, saves the selected SSID and
                // password with the true flag through WifiRecordStore, and shows a wrong-password
                // toast. onConnectStatus is not called here, so the receiver stays registered.
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING) {
                    this@WiFiListActivity.dismissWaitDialog()
                    WifiRecordStore.getInstance().
                    saveRecord(selectedInfo?.ssid, selectedInfo?.password, true)
                    ToastUtils.show("密码错误")
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: BannerUpdate){

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        // Only the update_net_speed message type triggers onSpeedUpdate. Other types are ignored.
        if (event.type == "update_net_speed") {
            onSpeedUpdate()
        }
    }

    fun onSpeedUpdate() {
    }

    /**
     * Runs two seconds after scheduleWifiScan. Each row is marked connected only when the device
     * is connected and the quote-stripped SSID equals the row's ssid. The first connected row then
     * moves to index 0: for example, rows A, B, C with C connected become C, A, B.
     */
    private fun refreshList() {
        dismissWaitDialog()
        val connectionInfo = ConnectionInfoProvider.getConnectionInfo()
        // This runs before the adapter null check, so the panels update even when there is no
        // adapter.
        applyConnectionState(connectionInfo)
        val listAdapter = adapter ?: return
        val dataList = listAdapter.data

        dataList.forEach { item ->
            if (!connectionInfo.isConnected) {
                item.isConnected = false
            } else {
                item.isConnected =
                        !connectionInfo.ssid.isNullOrEmpty() &&
                        connectionInfo.ssid!!.replace("\"", "") == item.ssid
            }
        }

        val connectedItem = dataList.find { it.isConnected }
        if (connectedItem != null) {
            val index = dataList.indexOf(connectedItem)
            // A connected row that is already at index 0 stays where it is.
            if (index > 0) {
                dataList.remove(connectedItem)
                dataList.add(0, connectedItem)
            }
        }

        updateSsidTitle(dataList)
        listAdapter.notifyDataSetChanged()
    }

    fun applyConnectionState(connectionInfo: ConnectionState) {
        // While refreshing is false, a refresh scheduled before Wi-Fi was turned off leaves the
        // Wi-Fi-off panel showing.
        if (!refreshing) return
        if (connectionInfo.isConnected) {
            findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_wifi_list).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_wifi_list).visibility = View.VISIBLE
        }
        // This check runs after the list has been made visible, so a missing permission always
        // ends with the location panel showing.
        if (!locationGranted) {
            findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_wifi_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.VISIBLE
            ClickUtils.setOnClick(findViewById<TextView>(R.id.tv_wifi_loca), object : ClickUtils.OnClickListener {
                override fun onClick() {
                    requestPermissions(locationPermissions, 3) {
                        requestLocationPermission()
                    }
                }
            })
        }
    }

    /**
     * Created on first need and reused afterwards. show is skipped while the dialog is already
     * visible, so repeated onNeedOpenLocation calls do not stack dialogs.
     */
    private fun showLoadingDialogInstance() {
        if (loadingDialog==null){
            loadingDialog= LocationSettingsDialog(this, R.style.ScanCodeDialog)
        }
        if (!loadingDialog!!.isShowing){
            loadingDialog!!.show()
        }
    }

    /**
     * share selects the sharing text; otherwise the loading text is used. Each call posts its own
     * 10-second check. If the dialog is still showing when a check fires, the dialog closes with a
     * connection-failed toast.
     */
    fun showWaitDialog(share: Boolean) {
        if (waitDialog == null) {
            waitDialog = SharingDialog(this)
            waitDialog!!.show()
        } else {
            waitDialog!!.show()
        }
        if (share) {
            waitDialog?.findViewById<TextView>(R.id.tv_mes)?.text = "分享中"
        } else {
            waitDialog?.findViewById<TextView>(R.id.tv_mes)?.text = "加载中"
        }
        // Connection timeout: close the dialog if it is still showing
        Handler(Looper.getMainLooper()).postDelayed({
            if (waitDialog?.isShowing == true) {
                waitDialog?.dismiss()
                ToastUtils.show("连接失败")
            }
        }, 10000)
    }


    /**
     * Closes the wait dialog and the location dialog, skipping either one when it is null or not
     * showing.
     */
    private fun dismissWaitDialog() {
        waitDialog?.takeIf { it.isShowing }?.dismiss()
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }



    /**
     * Posting to the main looper means refreshList runs on the UI thread whatever thread calls
     * this.
     */
    fun scheduleWifiScan() {
        Handler(Looper.getMainLooper()).postDelayed({
            refreshList()
        }, 2000)
    }

    /**
     * The title is the ssid of the first connected row. It falls back to the unknown text when no
     * row is connected or that row's ssid is null or empty.
     */
    private fun updateSsidTitle(list: List<DSWfInfo>) {
        val platformConnectedInfo = list.find { it.isConnected }
        val title = when {
            platformConnectedInfo != null -> {
                if (!platformConnectedInfo.ssid.isNullOrEmpty()) {
                    platformConnectedInfo.ssid
                } else {
                    "未知"
                }
            }
            else -> {
                "未知"
            }
        }

        WifiTitleHolder.getInstance().setTitle(title)
    }

}
