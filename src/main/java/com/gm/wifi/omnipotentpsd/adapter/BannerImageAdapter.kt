/*
 * Binds banner pages for five feature cards, choosing each card's content by BannerBean.viewType
 * while all cards share one inflated layout. onBindView reads the feature's last-use timestamp
 * through SpUtils and compares it with the current time. Inside the window the card shows its
 * "after" background, texts and Lottie animations and hides the finger hint; otherwise it shows
 * the "before" variant. Taps on either animation of any card go to the single listener stored by
 * setClickListener, which receives the card's viewType. The listener is read at tap time, so taps
 * made while none is set are dropped.
 */
package com.gm.wifi.omnipotentpsd.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.bean.BannerBean
import com.youth.banner.adapter.BannerAdapter

import com.gm.wifi.omnipotentpsd.ext.randomInRange
import com.gm.wifi.omnipotentpsd.utils.SpUtils

import java.util.Date

/**
 * Keeps the caller's Context; in the code shown it is used only to resolve the two banner
 * background drawables in onBindView.
 */
class BannerImageAdapter(mContext : Context,datas: List<BannerBean>) : BannerAdapter<BannerBean, BannerImageAdapter.BannerViewHolder>(datas) {
    var context : Context = mContext

    /**
     * The viewType is ignored here, so every feature inflates the same item_banner layout and all
     * per-feature differences come from onBindView.
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        // banner item layout
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_banner,parent,false)
        return BannerViewHolder(itemView)
    }

    /**
     * Maps the looped banner position to its data item with getRealData and returns that item's
     * viewType, the same value onBindView's when branches on.
     */
    override fun getItemViewType(position: Int): Int {
        return getRealData(position).viewType
    }

    /**
     * The suppression covers texts built from string templates, such as the random counts below.
     * Each branch hides imCenter, picks before or after by elapsed time, then sets the background,
     * the image and button animations, and the texts. After the when, the finger animation and
     * both click listeners are set for every card. A viewType outside 1 to 5 matches no branch, so
     * only those last steps run and the other views keep whatever a previous bind left on the
     * recycled holder.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindView(
        holder: BannerViewHolder,
        data: BannerBean,
        position: Int,
        size: Int
    ) {
        // Each feature shows its "after" state for 30 minutes after it was last used
        when(data.viewType){
            // Worked case: a stored time 10 minutes old gives 600000 < 1800000, so the after
            // branch runs; at 31 minutes, 1860000 fails the test and the before branch runs.
            // Branches 2 to 5 repeat this shape with their own preference key and asset folders.
            1->{
                holder.imCenter.visibility = View.GONE
                if (Date().time - SpUtils.getLong("guide_lljc_time") < 1800000L){
                    holder.lvFingerCommit.visibility = View.INVISIBLE
                    holder.llInfo.background = context.resources.getDrawable(R.mipmap.banner_bg_after)
                    playLottie(holder.lvImage,"ddwifi/banner_lljc_after/images","ddwifi/banner_lljc_after/data.json")
                    holder.tvTip.text = "流量检测保护中"
                    holder.tvSubhead.text = "暂无异常流量消耗"
                    playLottie(holder.lvCommit,"ddwifi/bt_lljc_after/images","ddwifi/bt_lljc_after/data.json")
                }else{
                    // The before branch makes the finger hint visible again, because a recycled
                    // holder may come from an after-state bind that set it INVISIBLE.
                    holder.lvFingerCommit.visibility = View.VISIBLE
                    holder.llInfo.background = context.resources.getDrawable(R.mipmap.banner_bg_before)
                    playLottie(holder.lvImage,"ddwifi/banner_lljc_before/images","ddwifi/banner_lljc_before/data.json")
                    holder.tvTip.text = Html.fromHtml("近期后台流量<font color='#E84C4C'>使用异常</font>")
                    // The count is drawn again from randomInRange(2,9) on every bind, so the shown
                    // number can change whenever the page is rebound.
                    holder.tvSubhead.text = "${randomInRange(2,9)}个异常应用"
                    // Every before branch sets tvSubhead VISIBLE, while the after branches leave
                    // its visibility as it was.
                    holder.tvSubhead.visibility = View.VISIBLE
                    playLottie(holder.lvCommit,"ddwifi/bt_lljc_before/images","ddwifi/bt_lljc_before/data.json")
                }
            }
            2->{
                holder.imCenter.visibility = View.GONE
                if (Date().time - SpUtils.getLong("guide_zqxh_time") < 1800000L){
                    holder.lvFingerCommit.visibility = View.INVISIBLE
                    holder.llInfo.background = context.resources.getDrawable(R.mipmap.banner_bg_after)
                    playLottie(holder.lvImage,"ddwifi/banner_zqxh_after/images","ddwifi/banner_zqxh_after/data.json")
                    holder.tvTip.text = "信号增强已优化"
                    holder.tvSubhead.text = "网络不卡顿"
                    playLottie(holder.lvCommit,"ddwifi/bt_zqxh_after/images","ddwifi/bt_zqxh_after/data.json")
                }else{
                    holder.lvFingerCommit.visibility = View.VISIBLE
                    holder.llInfo.background = context.resources.getDrawable(R.mipmap.banner_bg_before)
                    playLottie(holder.lvImage,"ddwifi/banner_zqxh_before/images","ddwifi/banner_zqxh_before/data.json")
                    holder.tvTip.text = Html.fromHtml("<font color='#E84C4C'>发现有更强的信号节点</font>")
                    holder.tvSubhead.text = "开启后，刷视频更顺畅"
                    holder.tvSubhead.visibility = View.VISIBLE
                    playLottie(holder.lvCommit,"ddwifi/bt_zqxh_before/images","ddwifi/bt_zqxh_before/data.json")
                }
            }
            3->{
                holder.imCenter.visibility = View.GONE
                if (Date().time - SpUtils.getLong("guide_fcw_time") < 1800000L){
                    holder.lvFingerCommit.visibility = View.INVISIBLE
                    holder.llInfo.background = context.resources.getDrawable(R.mipmap.banner_bg_after)
                    playLottie(holder.lvImage,"ddwifi/banner_fcw_after/images","ddwifi/banner_fcw_after/data.json")
                    holder.tvTip.text = "暂无异常蹭网设备"
                    holder.tvSubhead.text = "WiFi状态：良好"
                    playLottie(holder.lvCommit,"ddwifi/bt_fcw_after/images","ddwifi/bt_fcw_after/data.json")
                }else{
                    holder.lvFingerCommit.visibility = View.VISIBLE
                    holder.llInfo.background = context.resources.getDrawable(R.mipmap.banner_bg_before)
                    playLottie(holder.lvImage,"ddwifi/banner_fcw_before/images","ddwifi/banner_fcw_before/data.json")
                    holder.tvTip.text = Html.fromHtml("<font color='#E84C4C'>警告:异常蹭网设备</font>")
                    holder.tvSubhead.text = "导致游戏延迟严重"
                    holder.tvSubhead.visibility = View.VISIBLE
                    playLottie(holder.lvCommit,"ddwifi/bt_fcw_before/images","ddwifi/bt_fcw_before/data.json")
                }
            }
            4->{
                holder.imCenter.visibility = View.GONE
                if (Date().time - SpUtils.getLong("guide_wljs_time") < 1800000L){
                    holder.lvFingerCommit.visibility = View.INVISIBLE
                    holder.llInfo.background = context.resources.getDrawable(R.mipmap.banner_bg_after)
                    playLottie(holder.lvImage,"ddwifi/banner_wljs_after/images","ddwifi/banner_wljs_after/data.json")
                    holder.tvTip.text = "当前网速：良好"
                    holder.tvSubhead.text = "无异常流量消耗"
                    playLottie(holder.lvCommit,"ddwifi/bt_wljs_after/images","ddwifi/bt_wljs_after/data.json")
                }else{
                    holder.lvFingerCommit.visibility = View.VISIBLE
                    holder.llInfo.background = context.resources.getDrawable(R.mipmap.banner_bg_before)
                    playLottie(holder.lvImage,"ddwifi/banner_wljs_before/images","ddwifi/banner_wljs_before/data.json")
                    // Html.fromHtml parses the font tag so that only the part wrapped in it is
                    // coloured. The number inside it comes from randomInRange(11,19) and is
                    // redrawn on each bind.
                    holder.tvTip.text = Html.fromHtml("<font color='#E84C4C'>发现${randomInRange(11,19)}个应用</font>在后台占用网络")
                    holder.tvSubhead.text = "可减少异常流量消耗"
                    holder.tvSubhead.visibility = View.VISIBLE
                    playLottie(holder.lvCommit,"ddwifi/bt_wljs_before/images","ddwifi/bt_wljs_before/data.json")
                }
            }
            5->{
                holder.imCenter.visibility = View.GONE
                if (Date().time - SpUtils.getLong("guide_wifibb_time") < 1800000L){
                    holder.lvFingerCommit.visibility = View.INVISIBLE
                    holder.llInfo.background = context.resources.getDrawable(R.mipmap.banner_bg_after)
                    playLottie(holder.lvImage,"ddwifi/banner_wifibb_after/images","ddwifi/banner_wifibb_after/data.json")
                    holder.tvTip.text = "WiFi保镖已开启"
                    holder.tvSubhead.text = "安全指数：高"
                    playLottie(holder.lvCommit,"ddwifi/bt_wifibb_after/images","ddwifi/bt_wifibb_after/data.json")
                }else{
                    holder.lvFingerCommit.visibility = View.VISIBLE
                    holder.llInfo.background = context.resources.getDrawable(R.mipmap.banner_bg_before)
                    playLottie(holder.lvImage,"ddwifi/banner_wifibb_before/images","ddwifi/banner_wifibb_before/data.json")
                    holder.tvTip.text = Html.fromHtml("WiFi密码<font color='#E84C4C'>存在泄漏风险</font>")
                    holder.tvSubhead.text = "开启保护，避免信息泄漏"
                    holder.tvSubhead.visibility = View.VISIBLE
                    playLottie(holder.lvCommit,"ddwifi/bt_wifibb_before/images","ddwifi/bt_wifibb_before/data.json")
                }
            }
        }

        // Runs for every card, so the finger animation also loads and plays on after-state cards
        // where the view is INVISIBLE.
        playLottie(holder.lvFingerCommit,"finger_white/images","finger_white/data.json")
        // The button animation and the finger hint both end up passing the same viewType to
        // clickListener, so the receiver cannot tell which of the two was tapped.
        holder.lvCommit.setOnClickListener {
            onInfoClick(data)
        }

        holder.lvFingerCommit.setOnClickListener {
            onActionClick(data)
        }
    }

    /**
     * Sets the image folder before the animation JSON so Lottie can resolve the image assets that
     * JSON refers to, then starts playback. Calling it again on a bound view loads and plays the
     * new animation in place of the old one.
     */
    fun playLottie(lottie: LottieAnimationView,imageAssetsName :String,assetName : String){
        lottie.setImageAssetsFolder(imageAssetsName)
        lottie.setAnimation(assetName)
        lottie.playAnimation()
    }

    /**
     * Looks up the seven views once per inflated item, so onBindView can reuse them on every
     * rebind of a recycled holder.
     */
    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val llInfo: LinearLayout = view.findViewById(R.id.ll_info)
        val lvImage: LottieAnimationView = view.findViewById(R.id.lv_image)
        val imCenter: ImageView = view.findViewById(R.id.im_center)
        val tvTip: AppCompatTextView = view.findViewById(R.id.tv_tip)
        val tvSubhead: AppCompatTextView = view.findViewById(R.id.tv_subhead)
        val lvCommit: LottieAnimationView = view.findViewById(R.id.lv_commit)
        val lvFingerCommit: LottieAnimationView = view.findViewById(R.id.lv_finger_commit)
    }

    /**
     * Stays null until setClickListener is called; while it is null, the safe call makes taps on
     * either animation do nothing.
     */
    private var clickListener: ((viewType: Int) -> Unit)? = null

    fun setClickListener(listener: ((viewType: Int) -> Unit)?) {
        this.clickListener = listener
    }

    private fun onInfoClick(data: BannerBean){
        clickListener?.invoke(data.viewType)
    }

    /**
     * Does the same as onInfoClick; both forward only the card's viewType.
     */
    private fun onActionClick(data: BannerBean){
        clickListener?.invoke(data.viewType)
    }


}
