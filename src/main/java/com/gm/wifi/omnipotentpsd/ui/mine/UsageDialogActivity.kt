/*
 * Shows a usage animation in a window pinned to the bottom of the screen at full width and content
 * height. onCreate starts the frame animation, and onDestroy stops it if it is still running.
 */
package com.gm.wifi.omnipotentpsd.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.gm.wifi.omnipotentpsd.R

/**
 * 弹窗展示用法
 */
class UsageDialogActivity : AppCompatActivity() {


    private var animDrawable: AnimationDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_usage_dialog)
        // 设置对话框样式（底部显示，占满宽度）
        window.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The edited attributes only take effect once they are written back to the window.
        window.attributes = lp

        // 获取ImageView并播放AnimationDrawable动画
        val imageView = findViewById<ImageView>(R.id.iv_usage_anim)
        // The cast requires the image view's drawable to be an AnimationDrawable; any other
        // drawable, or none, throws here.
        animDrawable = imageView.drawable as AnimationDrawable
        animDrawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 停止动画
        animDrawable?.let {
            if (it.isRunning) {
                it.stop()
            }
        }
    }

}
