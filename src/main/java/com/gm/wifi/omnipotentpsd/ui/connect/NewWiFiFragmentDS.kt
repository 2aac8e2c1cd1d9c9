/*
 * Runs the Wi-Fi home screen: a five-card banner, a list of scanned networks, six feature tips and
 * an alert panel that appears on scroll, each of which opens a feature screen when tapped.
 * WifiScanner reports through wifiObserver, which fills DSWifiAdapter, stores whether Wi-Fi is on
 * in active and switches between the list, Wi-Fi-off and location-denied panels. A row tap goes
 * through a location permission request; connectWifi then keeps the row in selectedInfo and
 * registers WifiStateReceiver, whose CONNECTED or DISCONNECTED match calls onConnectStatus, which
 * schedules a delayed refresh and unregisters the receiver. The delayed refresh on refreshHandler
 * marks the connected row again, moves it to the top and publishes its SSID as the title. initData
 * must run after the view exists, because it and most methods here use requireView; onDestroyView
 * undoes its EventBus registration, the receiver and any pending refresh.
 */
package com.gm.wifi.omnipotentpsd.ui.connect

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.adapter.BannerImageAdapter
import com.gm.wifi.omnipotentpsd.bean.BannerUpdate
import com.gm.wifi.omnipotentpsd.bean.BannerBean
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseFragment
import com.gm.wifi.omnipotentpsd.ui.connect.wificore.DSWfInfo
import com.gm.wifi.omnipotentpsd.ui.home.LljcActivity
import com.gm.wifi.omnipotentpsd.ui.home.OverallFunActivityOne
import com.gm.wifi.omnipotentpsd.ui.home.OverallFunActivityTwo
import com.gm.wifi.omnipotentpsd.ui.home.WlcsActivity
import com.gm.wifi.omnipotentpsd.ui.home.WljsFirstActivity
import com.gm.wifi.omnipotentpsd.ui.mine.MineActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import app.feature.ui.common.component.dialog.SharingDialog
import com.gm.wifi.omnipotentpsd.bean.MessageWrap
import com.gm.wifi.omnipotentpsd.utils.LocationHelper
import quabenia.app.module.core.ui.wifi.scan.ConnectStatusListener
import quabenia.app.module.core.ui.wifi.scan.ConnectionState
import quabenia.app.module.core.ui.wifi.scan.ConnectionInfoProvider
import quabenia.app.module.core.ui.wifi.scan.OnCompleteListener
import com.gm.wifi.omnipotentpsd.utils.WifiSwitchHelper
import quabenia.app.module.core.ui.wifi.scan.LocationSettingsDialog
import quabenia.app.module.core.ui.wifi.scan.WifiScanner
import quabenia.app.module.core.ui.wifi.scan.WifiUtils
import quabenia.app.module.core.ui.wifi.scan.WifiStateObserver
import com.gm.wifi.omnipotentpsd.utils.WifiTitleHolder
import com.gm.wifi.omnipotentpsd.ext.dpToPx
import com.gm.wifi.omnipotentpsd.ext.locationPermissions
import com.gm.wifi.omnipotentpsd.ext.pickGuideAll
import com.gm.wifi.omnipotentpsd.ext.randomInRange
import com.gm.wifi.omnipotentpsd.ext.requestPermissions
import com.gm.wifi.omnipotentpsd.utils.ClickUtils
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.utils.ToastUtils
import com.gm.wifi.omnipotentpsd.utils.StatusBarHelper
import com.gm.wifi.omnipotentpsd.utils.WifiRecordStore
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.util.Date

/**
 * Passes itself to DSWifiAdapter as a constructor argument; onConnectStatus is also called from
 * WifiStateReceiver with "CONNECTED" or "DISCONNECTED".
 */
class NewWiFiFragmentDS : MRBaseFragment(), ConnectStatusListener {

    val logTag = "WiFiConnectReceiver"
    /**
     * Created once by getReceiver and never reset to null, so registerReceiver and
     * unregisterReceiver always work on the same instance, and later taps reuse it.
     */
    var wifiReceiver: BroadcastReceiver? = null
    /**
     * Last Wi-Fi on/off value reported to wifiObserver.setWifiEnabled; while it is false,
     * updateNetworkState leaves all three panels unchanged.
     */
    var active = false
    var banner: Banner<BannerBean, BannerImageAdapter>? = null
    var bannerAdapter: BannerImageAdapter? = null
    /**
     * The row most recently passed to connectWifi; broadcasts are compared against its ssid and
     * connected flag, and an authentication error saves its ssid and password.
     */
    var selectedInfo: DSWfInfo? = null
    var wifiAdapter: DSWifiAdapter? = null
    var sharingDialog: SharingDialog? = null
    var locationDialog: LocationSettingsDialog? = null
    /**
     * Starts true and is cleared only by onNeedPermission; pull-to-refresh and
     * requestLocationPermission set it back before rescanning, and while it is false
     * updateNetworkState shows the location panel.
     */
    var locationGranted = true
    /**
     * Bound to the main looper so the runnable posted by scheduleRefresh can touch views;
     * onDestroyView removes every pending post.
     */
    private val refreshHandler = Handler(Looper.getMainLooper())

    /**
     * Banner card data, refilled with five entries by each initView call.
     */
    var bannerBeans: MutableList<BannerBean> = ArrayList()

    val defaultCount = 2

    //wifi的广播接收器
    inner class WifiStateReceiver : BroadcastReceiver() {

        /**
         * Handles two actions: network-state broadcasts decide whether the connection to
         * selectedInfo succeeded or dropped, and supplicant-state broadcasts report a wrong
         * password. Every other detailed state is only logged.
         */
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null && intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                try {
                    if (intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
                        // 获取联网状态的NetworkInfo对象
                        val networkInfo: NetworkInfo? = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)


                        // 获取的State对象代表连接、正在连接、已断开、正在断开等状态
                        val state = networkInfo?.getDetailedState()
                        Log.e("WiFiConnectReceiver", "" + state);
                        when (state) {
                            NetworkInfo.DetailedState.CONNECTING -> {
                                Log.e("WiFiConnectReceiver", "CONNECTING");
                            }
                            NetworkInfo.DetailedState.CONNECTED -> {
                                Log.e("WiFiConnectReceiver", "CONNECTED");
                                // A null SSID becomes an empty string, which matches no row whose
                                // ssid is non-empty.
                                val ssid:String = WifiUtils.getSsid() ?: ""
                                // Only a row not yet marked connected counts, so further CONNECTED
                                // broadcasts for a row already marked do nothing here.
                                if (selectedInfo != null && selectedInfo!!.connected==false) {
                                    // WifiUtils.getSsid may return the name in quotes; for example
                                    // "\"Home\"" becomes Home after stripping and then matches a
                                    // row whose ssid is Home.
                                    val ssidStripped = ssid.replace("\"","")
                                    if (ssidStripped == selectedInfo?.ssid) {
                                        onConnectStatus("CONNECTED")
                                        ToastUtils.show("连接成功")
                                    }
                                }
                            }
                            NetworkInfo.DetailedState.DISCONNECTING -> {
                                Log.e("WiFiConnectReceiver", "DISCONNECTED");
                            }
                            NetworkInfo.DetailedState.DISCONNECTED -> {
                                Log.e("WiFiConnectReceiver", "DISCONNECTED");
                                // Reported only when the tracked row is currently marked
                                // connected; a DISCONNECTED broadcast for a row that is still
                                // being connected is ignored.
                                if (selectedInfo != null && selectedInfo!!.connected==true) {
                                    //断开连接
                                    onConnectStatus("DISCONNECTED")
                                }
                            }
                            NetworkInfo.DetailedState.FAILED -> {
                                Log.e("WiFiConnectReceiver", "FAILED");
                            }
                            NetworkInfo.DetailedState.SUSPENDED -> {
                                Log.e("WiFiConnectReceiver", "SUSPENDED");
                            }
                            // 正在验证身份信息
                            NetworkInfo.DetailedState.AUTHENTICATING -> {
                                Log.e("WiFiConnectReceiver", "AUTHENTICATING");
                            }
                            NetworkInfo.DetailedState.BLOCKED -> {
                                Log.e("WiFiConnectReceiver", "BLOCKED");
                            }
                            NetworkInfo.DetailedState.SCANNING -> {
                                Log.e("WiFiConnectReceiver", "DISCONNECTED");
                            }
                            NetworkInfo.DetailedState.OBTAINING_IPADDR -> {
                                Log.e("WiFiConnectReceiver", "OBTAINING_IPADDR： 额外信息：" + networkInfo?.extraInfo);
                            }
                            NetworkInfo.DetailedState.IDLE -> {
                                Log.e("WiFiConnectReceiver", "DISCONNECTED");
                            }
                            // 这里是默认状态
                            else -> {
                                Log.e("WiFiConnectReceiver", "Default");
                            }


                        }
                    } else {
                        Log.e("WiFiConnectReceiver", "广播中没有：WifiManager.EXTRA_NETWORK_INFO");
                    }
                } catch (e: Exception) {
                    e.printStackTrace();
                }
            } else if (intent != null && intent.action
                == WifiManager.SUPPLICANT_STATE_CHANGED_ACTION
            ) {
                // Defaults to -1 when the broadcast has no error extra, which never equals
                // ERROR_AUTHENTICATING.
                val supl_error = intent.getIntExtra(
                    WifiManager.EXTRA_SUPPLICANT_ERROR,
                    -1
                )
                // On an authentication failure the wait dialog is closed, the selected row's ssid
                // and password are saved with the flag true and a wrong-password toast is shown;
                // onConnectStatus is not called, so the receiver stays registered.
                if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                    dismissWaitDialog()
                    WifiRecordStore.getInstance().saveRecord(selectedInfo?.ssid, selectedInfo?.password, true)
                    ToastUtils.show("密码错误")
                }
            }

        }

    }

    /**
     * Sets the isFirst2 flag, which onResume clears again, registers for EventBus events, and
     * wires the list, pull-to-refresh, scroll alert, entry buttons and tip texts. wifiAdapter is
     * created before WifiScanner.checkAndScan because wifiObserver.onScanList dereferences it with
     * !!.
     */
    @SuppressLint("MissingPermission")
    override fun initData() {
        SpUtils.put("isFirst2",true)
        EventBus.getDefault().register(this)

        StatusBarHelper.fitTopView(requireActivity(), requireView().findViewById<LinearLayout>(R.id.rl_main_top))
        // The banner view is cast unchecked to these type arguments; initView reads banner to
        // attach its adapter.
        banner = requireView().findViewById<View>(R.id.banner_new_home_top) as Banner<BannerBean, BannerImageAdapter>
        wifiAdapter = DSWifiAdapter(requireActivity(), this)
        WifiScanner.checkAndScan(context!!, wifiObserver)
        var linearLayoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_wifi_list).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_wifi_list).adapter = wifiAdapter
        // Each row's child tap first requests the location permissions with request code 3,
        // passing ItemClickAction for that adapter and position.
        wifiAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            //点击连接WiFi
            requireActivity().requestPermissions(locationPermissions, 3, ItemClickAction(adapter, position, this))
        }

        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting the flag first lets a successful rescan clear an earlier denial; if
                // permission is still missing, onNeedPermission clears it again. finishRefresh
                // runs at once, without waiting for the scan result.
                locationGranted = true
                loadWifiList()
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })

        val nestedScrollView:NestedScrollView = requireView().findViewById<NestedScrollView>(R.id.nestedscrollview)
        // Runs on every scroll change. Once scrollY reaches the banner's height minus
        // 120f.dpToPx(), the alert panel is picked and shown, otherwise hidden; for example a 600
        // px banner with dpToPx giving 360 shows it from scrollY 240.
        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if(scrollY>=requireView().findViewById<Banner<*,*>>(R.id.banner_new_home_top).height-120f.dpToPx()){
                showAlertInfo()
            }else{
                requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility = View.GONE
            }
        })


        setupEntryClicks()
        setupTipButtons()
        updateTipTexts()
    }

    /**
     * Creates the receiver on the first call, checking for null again inside a lock on the
     * WifiStateReceiver class, and returns that one instance on every later call.
     */
    fun getReceiver(): BroadcastReceiver? {
        if (wifiReceiver == null) {
            synchronized(WifiStateReceiver::class.java) {
                if (wifiReceiver == null) {
                    wifiReceiver = WifiStateReceiver()
                }
            }
        }
        return wifiReceiver
    }

    /**
     * Builds the banner from cards 1 to 5 and routes a card click through navigateByBanner. banner
     * is assigned in initData; if it is still null here, the adapter is built but not attached.
     */
    override fun initView() {
        // A recreated view starts the cards again instead of adding a second set.
        bannerBeans.clear()
        bannerBeans.add(BannerBean(1))
        bannerBeans.add(BannerBean(2))
        bannerBeans.add(BannerBean(3))
        bannerBeans.add(BannerBean(4))
        bannerBeans.add(BannerBean(5))
        bannerAdapter = BannerImageAdapter(requireActivity(), bannerBeans)
        bannerAdapter?.setClickListener {
            navigateByBanner(it)
        }
        banner?.let {
            it.setBannerRound(5f)
            it.setIndicator(CircleIndicator(requireActivity()))
            it.setAdapter(bannerAdapter)
        }


    }

    /**
     * Listens for network-state and supplicant-state changes through the activity's context, so
     * unregisterReceiver must go through the activity as well. Runs on every connectWifi call.
     */
    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        requireActivity().registerReceiver(getReceiver(),intentFilter)
    }

    /**
     * Each of the six tips compares the current time with a stored timestamp key: more than
     * 1,800,000 ms (30 minutes) since then gives the red HTML text, otherwise the plain text. For
     * example, a stored time of 10:00 shows the red text at 10:31 and the plain text at 10:20;
     * exactly 30 minutes still shows the plain text.
     */
    fun updateTipTexts() {
        if (Date().time - SpUtils.getLong("guide_fcw_time") > 1800000L) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_tip_fcbh).text = Html.fromHtml("发现<font color='#E84C4C'>多个蹭网设备</font>")
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_tip_fcbh).text = "无异常"
        }

        if (Date().time - SpUtils.getLong("guide_wlcs_time") > 1800000L) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_tip_wlcs).text = Html.fromHtml("<font color='#E84C4C'>未测速</font>")
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_tip_wlcs).text = "了解当前网速"
        }

        if (Date().time - SpUtils.getLong("guide_fpj_time") > 1800000L) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_tip_fpj).text = Html.fromHtml("网络<font color='#E84C4C'>被攻击多次</font>")
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_tip_fpj).text = "全面保护中"
        }

        if (Date().time - SpUtils.getLong("guide_lljc_time") > 1800000L) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_tip_lljk).text = Html.fromHtml("流量<font color='#E84C4C'>消耗异常</font>")
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_tip_lljk).text = "避免异常消耗"
        }

        if (Date().time - SpUtils.getLong("guide_wlzd_time") > 1800000L) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_tip_wlzd).text = Html.fromHtml("<font color='#E84C4C'>待评估</font>")
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_tip_wlzd).text = "已诊断"
        }

        if (Date().time - SpUtils.getLong("guide_wifibb_time") > 1800000L) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_tip_wifibb).text = Html.fromHtml("网络信息<font color='#E84C4C'>被截取</font>")
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_tip_wifibb).text = "保护中…"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_wifi
    }

    /**
     * Creates the location dialog on first use and returns early while it is showing, so repeated
     * onNeedOpenLocation calls open a single dialog.
     */
    fun showWaitDialog() {
        if(locationDialog==null){
            locationDialog = LocationSettingsDialog(requireActivity(),R.style.ScanCodeDialog)
        }
        if (locationDialog!!.isShowing) return
        locationDialog?.show()

    }

    /**
     * Does nothing when the dialog was never created or is already hidden; called by the delayed
     * refresh and on an authentication error.
     */
    fun dismissWaitDialog() {
        locationDialog?.let {
            if (it.isShowing) it.dismiss()
        }
    }

    /**
     * Passed to every WifiScanner.checkAndScan call; its callbacks carry scan results, the Wi-Fi
     * switch state and missing permissions to the views.
     */
    val wifiObserver = object : WifiStateObserver {
        override fun onNeedOpenLocation() {
            showWaitDialog()
        }

        override fun onScanList(list: MutableList<DSWfInfo>?) {
            // A null or empty scan keeps the rows already shown instead of clearing the list.
            if (list == null || list.size == 0) return
            wifiAdapter!!.setList(list)
            wifiAdapter!!.notifyDataSetChanged()
            updateSsidTitle(list)
        }

        override fun setWifiEnabled(isOpen: Boolean) {
            // Stored first because updateNetworkState, run by the delayed refresh, returns early
            // while active is false.
            active = isOpen
            if (isOpen) {
                scheduleRefresh()
            } else {
                showWifiOffView()
            }
        }

        override fun onNeedPermission() {
            locationGranted = false
            // Returns when the view is gone or lacks the list, because the requireView calls below
            // would throw once the view is destroyed.
            if (view?.findViewById<RelativeLayout>(R.id.ll_wifi_list) == null) return
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ll_wifi_list).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.VISIBLE
            // The location button runs WifiPermissionAction for this fragment.
            ClickUtils.setOnClick(requireView().findViewById<TextView>(R.id.tv_wifi_loca), object : ClickUtils.OnClickListener {
                override fun onClick() {
                    WifiPermissionAction(this@NewWiFiFragmentDS).onAction()
                }
            })
        }
    }

    fun loadWifiList() {
        // Rescans with the same observer, so results land in the same adapter; context!! throws if
        // the fragment is not attached.
        WifiScanner.checkAndScan(context!!, wifiObserver)
    }

    /**
     * Remembers the tapped network and listens for its connection broadcasts.
     */
    fun connectWifi(info: DSWfInfo) {
        selectedInfo = info
        // Registers on every call; the registration is undone only by onConnectStatus or
        // onDestroyView.
        registerReceiver()
    }

    /**
     * Re-sorts the rows: 0 is DSWfInfo's own order (connected first, then the stronger signal),
     * any other value the reverse.
     */
    fun updateSortOrder(order: Int) {
        // Sorts the adapter's own list in place; nothing happens when no adapter exists yet.
        val list = wifiAdapter?.data ?: return
        if (order == 0) list.sort() else list.sortDescending()
        wifiAdapter?.notifyDataSetChanged()
    }

    /**
     * Releases what the view's load and taps set up: the event subscription, the connection
     * receiver and a pending refresh.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // If onConnectStatus already unregistered the receiver, unregisterReceiver swallows the
        // resulting error.
        unregisterReceiver()
        refreshHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Only the update_net_speed type is acted on; other MessageWrap types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: MessageWrap) {
        when (msg.type) {
            "update_net_speed" -> {
                updateNetSpeed()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the isFirst2 flag that initData set to true.
        if(SpUtils.getBoolean("isFirst2")){
            SpUtils.put("isFirst2",false)
        }
        // When the alert panel is already visible, it is picked again so its content follows the
        // current pickGuideAll result; the random counts are not redrawn because the panel is
        // visible.
        if(requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility==View.VISIBLE){
            showAlertInfo()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun updateNetSpeed() {
    }


    /**
     * Posts a refresh 2000 ms later on the main thread; each call posts its own runnable, so
     * several quick calls each refresh once. The runnable closes the location dialog, updates the
     * panels, marks rows against the current SSID, moves the connected row to the top, publishes
     * the title and redraws.
     */
    fun scheduleRefresh() {
        refreshHandler.postDelayed({
            dismissWaitDialog()
            // refresh UI state based on connectivity
            var connInfo = ConnectionInfoProvider.getConnectionInfo()
            updateNetworkState(connInfo)

            wifiAdapter?.let {
                val list = it.data
                for (info in list) {
                    // With Wi-Fi off, every row is marked disconnected.
                    if (!connInfo.isWifiEnabled) {
                        info.connected = false
                        continue
                    }
                    // A row is marked connected only when the current SSID is non-empty and, with
                    // quotes stripped, equals the row's ssid; every row that does not match is
                    // cleared.
                    info.connected = !connInfo.ssid.isNullOrEmpty() &&
                            connInfo.ssid!!.replace("\"", "") == info.ssid
                }
                val connectedItem = list.firstOrNull { it.connected }
                // Example: rows [A, B, C] with C connected become [C, A, B]; a connected row
                // already at index 0 stays where it is.
                if (connectedItem != null && list.indexOf(connectedItem) > 0) {
                    list.remove(connectedItem)
                    list.add(0, connectedItem)
                }
                updateSsidTitle(list)
                it.notifyDataSetChanged()
            }
        }, 2000)
    }

    /**
     * Returns when no receiver was ever created; the exception Android raises for a receiver that
     * is not registered is swallowed, so a second call does nothing.
     */
    fun unregisterReceiver() {
        val r = wifiReceiver ?: return
        try {
            requireActivity().unregisterReceiver(r)
        } catch (_: Exception) {
        }
    }

    /**
     * Returns early until wifiObserver.setWifiEnabled has reported Wi-Fi on. In either Wi-Fi state
     * the list panel is shown and the other two are hidden; a missing location permission is
     * applied last and overrides that choice.
     */
    fun updateNetworkState(connectionInfo: ConnectionState) {
        if (!active) return
        if (connectionInfo.isWifiEnabled) {
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ll_wifi_list).visibility = View.VISIBLE
        } else {
            // wifi off state
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ll_wifi_list).visibility = View.VISIBLE
        }
        // Checked after the Wi-Fi branch so the location-denied panel takes precedence over the
        // list.
        if (!locationGranted) {
            // location denied state
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ll_wifi_list).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.VISIBLE
            ClickUtils.setOnClick(requireView().findViewById<TextView>(R.id.tv_wifi_loca), object : ClickUtils.OnClickListener {
                override fun onClick() {
                    WifiPermissionAction(this@NewWiFiFragmentDS).onAction()
                }
            })
        }

    }

    fun requestLocationPermission() {
            // When requestPermissions invokes the callback, the denial flag is reset and the list
            // is scanned again.
            requireActivity().requestPermissions(locationPermissions, 3) {
                locationGranted =true
                loadWifiList()
            }
    }

    /**
     * Shows only the Wi-Fi-off panel. Its button opens the system Wi-Fi settings when location is
     * off, and otherwise requests the location permissions with code 3 and WifiEnableAction.
     */
    fun showWifiOffView() {
        requireView().findViewById<RelativeLayout>(R.id.ll_wifi_list).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
        ClickUtils.setOnClick(requireView().findViewById<TextView>(R.id.tv_wifi_open2), object : ClickUtils.OnClickListener {
            override fun onClick() {
                var isLocationEnabled = LocationHelper.isLocationEnabled()
                if (!isLocationEnabled) {
                    openWifiSettings()
                } else {
                    requireActivity().requestPermissions(locationPermissions, 3, WifiEnableAction(this@NewWiFiFragmentDS))
                }
            }

        })
    }

    fun openWifiSettings(){
        val intent = Intent()
        intent.action = android.provider.Settings.ACTION_WIFI_SETTINGS

        // Started through the activity with request code 1000, so the result is delivered to the
        // activity's onActivityResult.
        requireActivity().startActivityForResult(intent, 1000)
    }

    fun showOpenWifiTip() {
        // Builds a WifiSwitchHelper whose listener rescans on completion; the helper is not kept
        // in a field. prepareWifi reaches this method.
        WifiSwitchHelper(requireContext(), object : OnCompleteListener {
            override fun onComplete() {
                loadWifiList()
            }

        })
    }

    /**
     * Binds each entry view to its screen. Several entries share a target: ll_top_fcw and ll_fcbh
     * both open OverallFunActivityOne with fun_type 1, ll_fpj and ll_wlzd pass 2 and 3, and
     * ll_top_xhzq and ll_wfbb open OverallFunActivityTwo with 1 and 2.
     */
    fun setupEntryClicks() {
        ClickUtils.setOnClick(requireView().findViewById<ImageView>(R.id.iv_setting), object : ClickUtils.OnClickListener {
            override fun onClick() {
                requireActivity().startActivity<MineActivity>()
            }

        })
        ClickUtils.setOnClick(requireView().findViewById<LinearLayout>(R.id.ll_top_fcw), object : ClickUtils.OnClickListener {
            override fun onClick() {
                requireActivity().startActivity<OverallFunActivityOne>("fun_type" to 1)
            }

        })

        ClickUtils.setOnClick(requireView().findViewById<LinearLayout>(R.id.ll_top_xhzq),object : ClickUtils.OnClickListener{
            override fun onClick() {
                requireActivity().startActivity<OverallFunActivityTwo>("fun_type" to 1)

            }


        })

        ClickUtils.setOnClick(requireView().findViewById<LinearLayoutCompat>(R.id.ll_fcbh),object : ClickUtils.OnClickListener{
            override fun onClick() {
                requireActivity().startActivity<OverallFunActivityOne>("fun_type" to 1)
            }


        })

        ClickUtils.setOnClick(requireView().findViewById<LinearLayoutCompat>(R.id.ll_wlcs),object : ClickUtils.OnClickListener{
            override fun onClick() {
                requireActivity().startActivity<WlcsActivity>()
            }


        })

        ClickUtils.setOnClick(requireView().findViewById<LinearLayoutCompat>(R.id.ll_fpj),object : ClickUtils.OnClickListener {
            override fun onClick() {
                requireActivity().startActivity<OverallFunActivityOne>("fun_type" to 2)
            }


        })

        ClickUtils.setOnClick(requireView().findViewById<LinearLayoutCompat>(R.id.ll_lljk),object : ClickUtils.OnClickListener {
            override fun onClick() {
                requireActivity().startActivity<LljcActivity>()
            }


        })

        ClickUtils.setOnClick(requireView().findViewById<LinearLayoutCompat>(R.id.ll_wlzd),object : ClickUtils.OnClickListener {
            override fun onClick() {
                requireActivity().startActivity<OverallFunActivityOne>("fun_type" to 3)
            }


        })

        ClickUtils.setOnClick(requireView().findViewById<LinearLayoutCompat>(R.id.ll_wfbb),object : ClickUtils.OnClickListener {
            override fun onClick() {
                requireActivity().startActivity<OverallFunActivityTwo>("fun_type" to 2)

            }


        })

        ClickUtils.setOnClick(requireView().findViewById<TextView>(R.id.tv_more),object : ClickUtils.OnClickListener {
            override fun onClick() {
                requireActivity().startActivity<WiFiListActivity>()
            }


        })
    }



    /**
     * Maps banner values 1 to 5 to their screens; any other value does nothing. Values 2 and 5
     * open OverallFunActivityTwo with fun_type 1 and 2, and value 3 opens OverallFunActivityOne
     * with fun_type 1.
     */
    fun navigateByBanner(position: Int) {
        when (position) {
            1 -> requireActivity().startActivity<LljcActivity>()

            2 -> requireActivity().startActivity<OverallFunActivityTwo>("fun_type" to 1)

            3 -> requireActivity().startActivity<OverallFunActivityOne>("fun_type" to 1)

            4 -> requireActivity().startActivity<WljsFirstActivity>()

            5 -> requireActivity().startActivity<OverallFunActivityTwo>("fun_type" to 2)
        }
    }

    /**
     * Asks pickGuideAll for a type and fills the alert panel: 0 hides it, 1 to 5 show it with that
     * type's title, subtitle and button text, and any other value leaves it as it is.
     */
    fun showAlertInfo() {
        requireActivity().pickGuideAll { type ->
                when (type) {
                    0 -> {
                        requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility = View.GONE
                    }
                    1 -> {
                        requireView().findViewById<TextView>(R.id.tv_title).text = "近期后台流量使用异常"
                        // The visibility check comes before the panel is made visible, so the
                        // random count of 2 to 9 is drawn only when the panel was hidden; repeated
                        // scroll events keep the same number.
                        if (requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility == View.GONE) {
                            requireView().findViewById<TextView>(R.id.tv_subtitle).text =
                                randomInRange(2, 9).toString() + "个异常应用"
                        }
                        requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_commit).text = "立即扫描"
                    }
                    2 -> {
                        requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_title).text = "发现有更强的信号节点"
                        requireView().findViewById<TextView>(R.id.tv_subtitle).text = "开启后，刷视频更顺畅"
                        requireView().findViewById<TextView>(R.id.tv_commit).text = "立即增强"
                    }
                    3 -> {
                        requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_title).text = "警告:异常蹭网设备"
                        requireView().findViewById<TextView>(R.id.tv_subtitle).text = "导致游戏延迟严重"
                        requireView().findViewById<TextView>(R.id.tv_commit).text = "立即处理"
                    }
                    4 -> {
                        // Same order as type 1: the 11 to 19 count in the title is drawn only when
                        // the panel was hidden, so scrolling does not change it.
                        if (requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility == View.GONE) {
                            requireView().findViewById<TextView>(R.id.tv_title).text = "发现" +
                                    "${randomInRange(11, 19)}" +
                                    "个应用在后台占用网络"
                        }
                        requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_subtitle).text = "可减少异常流量消耗"
                        requireView().findViewById<TextView>(R.id.tv_commit).text = "立即加速"
                    }
                    5 -> {
                        requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_title).text = "WiFi密码存在泄露风险"
                        requireView().findViewById<TextView>(R.id.tv_subtitle).text = "开启保护，避免信息泄露"
                        requireView().findViewById<TextView>(R.id.tv_commit).text = "立即开启保护"

                    }

                }
        }
    }

    fun setupTipButtons() {
        // An empty listener makes the panel clickable, so taps on its background are consumed
        // instead of reaching the views behind it.
        requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).setOnClickListener {

        }
        ClickUtils.setOnClick(requireView().findViewById<TextView>(R.id.tv_commit), object : ClickUtils.OnClickListener {
            override fun onClick() {
                // Picks the alert again as showAlertInfo does, except that type 0 has no branch
                // here, so a 0 leaves the panel unchanged. The panel is visible when its button is
                // tapped, so types 1 and 4 keep their earlier counts.
                requireActivity().pickGuideAll { type ->
                        when (type) {
                            1 -> {
                                requireView().findViewById<TextView>(R.id.tv_title).text = "近期后台流量使用异常"
                                if (requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility == View.GONE) {
                                    requireView().findViewById<TextView>(R.id.tv_subtitle).text =
                                        randomInRange(2, 9).toString() + "个异常应用"
                                }
                                requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_commit).text = "立即扫描"
                            }
                            2 -> {
                                requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_title).text = "发现有更强的信号节点"
                                requireView().findViewById<TextView>(R.id.tv_subtitle).text = "开启后，刷视频更顺畅"
                                requireView().findViewById<TextView>(R.id.tv_commit).text = "立即增强"
                            }
                            3 -> {
                                requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_title).text = "警告:异常蹭网设备"
                                requireView().findViewById<TextView>(R.id.tv_subtitle).text = "导致游戏延迟严重"
                                requireView().findViewById<TextView>(R.id.tv_commit).text = "立即处理"
                            }
                            4 -> {
                                if (requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility == View.GONE) {
                                    requireView().findViewById<TextView>(R.id.tv_title).text = "发现" +
                                            "${randomInRange(11, 19)}" +
                                            "个应用在后台占用网络"
                                }
                                requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_subtitle).text = "可减少异常流量消耗"
                                requireView().findViewById<TextView>(R.id.tv_commit).text = "立即加速"
                            }
                            5 -> {
                                requireView().findViewById<RelativeLayout>(R.id.rl_scroll_showinfo).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_title).text = "WiFi密码存在泄露风险"
                                requireView().findViewById<TextView>(R.id.tv_subtitle).text = "开启保护，避免信息泄露"
                                requireView().findViewById<TextView>(R.id.tv_commit).text = "立即开启保护"

                            }

                        }
                }

            }

        })
    }

    /**
     * Publishes the first connected row's ssid to WifiTitleHolder, or 未知 when no row is connected
     * or that row's ssid is null or empty.
     */
    fun updateSsidTitle(list: MutableList<DSWfInfo>) {
        val connected = list.firstOrNull { it.connected }
        val title = if (connected == null || connected.ssid.isNullOrEmpty()) "未知" else connected.ssid
        WifiTitleHolder.getInstance().setTitle(title)
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Every status, connected or disconnected, schedules the delayed refresh and unregisters the
     * receiver, so a row tap listens only until the first reported change.
     */
    override fun onConnectStatus(status: String) {
        Log.e("wifi connect status = ", status);
        scheduleRefresh()
        unregisterReceiver()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: BannerUpdate) {
        // Redraws the banner and recomputes the six tip texts, so the 30-minute rule is applied
        // again.
        bannerAdapter?.notifyDataSetChanged()
        updateTipTexts()
    }

    companion object {
        /**
         * Redraws the list rows.
         */
        fun refreshAdapter(ds: NewWiFiFragmentDS) {
            ds.wifiAdapter?.notifyDataSetChanged()
        }

        /**
         * Waits for Wi-Fi to come on and then reloads the list.
         */
        fun prepareWifi(ds: NewWiFiFragmentDS) {
            ds.showOpenWifiTip()
        }
    }
}
