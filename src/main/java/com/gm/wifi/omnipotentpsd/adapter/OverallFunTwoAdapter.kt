/*
 * Binds CustomBean items into item_icon_fun_two rows, showing the label and either the finished
 * icon or a progress bar depending on isComplete.
 */
package com.gm.wifi.omnipotentpsd.adapter

import android.content.Context
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.bean.CustomBean

class OverallFunTwoAdapter(mcontext : Context) : BaseQuickAdapter<CustomBean, BaseViewHolder>(R.layout.item_icon_fun_two) {
    override fun convert(holder: BaseViewHolder, item: CustomBean) {
        holder.setText(R.id.tv_fun,item.label)

        val imFun = holder.getView<AppCompatImageView>(R.id.im_fun)
        val pbFun = holder.getView<ProgressBar>(R.id.pb_fun)
        // Each branch sets both views, so a recycled row never keeps the visibility from its other
        // state.
        if (item.isComplete){
            imFun.visibility = View.VISIBLE
            pbFun.visibility = View.GONE
        }else{
            imFun.visibility = View.GONE
            pbFun.visibility = View.VISIBLE
        }

    }
}
