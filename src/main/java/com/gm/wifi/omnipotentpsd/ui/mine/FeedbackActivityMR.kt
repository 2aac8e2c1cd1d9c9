/*
 * Collects a feedback text, an 11-digit phone number and a feedback type, checks them, and passes
 * them as an MRFeedbackBean to FeedbackViewModel.submitFeedback. The radio group writes the shared
 * feedbackType field, and the submit handler reads it when building the bean. The view model's
 * result LiveData completes the round trip: observeViewModel shows each result as a toast and
 * closes the screen. A contact dialog, created once and reused, lets the user copy a fixed text to
 * the clipboard.
 */
package com.gm.wifi.omnipotentpsd.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.bean.MRFeedbackBean
import com.gm.wifi.omnipotentpsd.ui.base.MRBaseVMActivity
import com.gm.wifi.omnipotentpsd.vm.FeedbackViewModel
import com.gm.wifi.omnipotentpsd.utils.AppInfo
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.gm.wifi.omnipotentpsd.utils.StatusBarHelper
import android.text.TextUtils
import com.gm.wifi.omnipotentpsd.utils.ToastUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.regex.Pattern

/**
 * @Description: 意见反馈
 */
class FeedbackActivityMR : MRBaseVMActivity<FeedbackViewModel>() {

    /**
     * Stays null until the first showContactDialog call, then keeps the same Dialog instance for
     * every later call.
     */
    var contactDialog: Dialog? = null

    /**
     * Type code sent with the feedback. It starts at 1, the code the rb_jy option sets, and each
     * option overwrites it: rb_jy 1, rb_ts 2, rb_gz 3, rb_qt 99.
     */
    var feedbackType = 1


    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun createViewModel(): FeedbackViewModel {
        // Obtains the FeedbackViewModel through Koin's getViewModel extension for this activity.
        return getViewModel<FeedbackViewModel>()
    }

    override fun initView() {
    }




    /**
     * 展示联系我们弹窗
     */
    fun showContactDialog() {
        if (contactDialog == null) {
            contactDialog = Dialog(this, R.style.ScanCodeDialog)
        }
        // The content view and both click listeners are set again on every call, replacing those
        // on the reused dialog.
        contactDialog!!.setContentView(R.layout.dialog_contact)
        contactDialog!!.findViewById<View>(R.id.iv_close).setOnClickListener {
            contactDialog!!.dismiss()
        }
        // Puts a fixed plain-text string on the system clipboard and confirms with a short toast.
        contactDialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener {
            //获取剪贴板管理器
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("Label", "100200300")
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        // A tap outside the dialog dismisses it, in addition to the close icon.
        contactDialog!!.setCanceledOnTouchOutside(true)
        contactDialog!!.show()
    }

    /**
     * 验证手机号是否正确
     *
     * @param phone
     * @return true：手机号码为正确
     */
    fun isValidPhone(phone: String): Boolean {
        // Stays false if compiling or matching throws, so any exception counts as an invalid
        // number.
        var result = false
        try {
            // Requires a 1, then a digit from 3 to 9, then exactly nine more digits, 11 in all.
            // For example, 13812345678 matches, 12812345678 fails on its second digit, and
            // 1381234567 is one digit short.
            val regex = "^1[3-9]\\d{9}$"
            val p = Pattern.compile(regex)
            val matcher = p.matcher(phone)
            result = matcher.matches()
        } catch (e: Exception) {
        }
        return result
    }


    override fun initData(savedInstanceState: Bundle?) {
        // Writes the same two keys to true as AboutUsActivityMR does.
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirst2", true)
        StatusBarHelper.fitTopView(this, findViewById<ConstraintLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        //输入达到200字时提示
        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field's whole current text rather than the changed part, so the toast
                // appears on every change that leaves 200 or more characters, deletions included.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastUtils.show("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        //联系方式
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Besides setting feedbackType, this listener recolours the options so the checked one
        // uses selected_type and the other three use white.
        findViewById<RadioGroup>(R.id.rg_feedback)
            .setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.rb_gz -> {
                        feedbackType = 3
                        findViewById<RadioButton>(R.id.rb_gz)
                            .setTextColor(resources.getColor(R.color.selected_type))
                        findViewById<RadioButton>(R.id.rb_jy)
                            .setTextColor(resources.getColor(R.color.white))
                        findViewById<RadioButton>(R.id.rb_ts)
                            .setTextColor(resources.getColor(R.color.white))
                        findViewById<RadioButton>(R.id.rb_qt)
                            .setTextColor(resources.getColor(R.color.white))
                    }
                    R.id.rb_jy -> {
                        feedbackType = 1
                        findViewById<RadioButton>(R.id.rb_jy)
                            .setTextColor(resources.getColor(R.color.selected_type))
                        findViewById<RadioButton>(R.id.rb_ts)
                            .setTextColor(resources.getColor(R.color.white))
                        findViewById<RadioButton>(R.id.rb_gz)
                            .setTextColor(resources.getColor(R.color.white))
                        findViewById<RadioButton>(R.id.rb_qt)
                            .setTextColor(resources.getColor(R.color.white))
                    }
                    R.id.rb_qt -> {
                        feedbackType = 99
                        findViewById<RadioButton>(R.id.rb_qt)
                            .setTextColor(resources.getColor(R.color.selected_type))
                        findViewById<RadioButton>(R.id.rb_jy)
                            .setTextColor(resources.getColor(R.color.white))
                        findViewById<RadioButton>(R.id.rb_ts)
                            .setTextColor(resources.getColor(R.color.white))
                        findViewById<RadioButton>(R.id.rb_gz)
                            .setTextColor(resources.getColor(R.color.white))
                    }
                    R.id.rb_ts -> {
                        feedbackType = 2
                        findViewById<RadioButton>(R.id.rb_ts)
                            .setTextColor(resources.getColor(R.color.selected_type))
                        findViewById<RadioButton>(R.id.rb_jy)
                            .setTextColor(resources.getColor(R.color.white))
                        findViewById<RadioButton>(R.id.rb_gz)
                            .setTextColor(resources.getColor(R.color.white))
                        findViewById<RadioButton>(R.id.rb_qt)
                            .setTextColor(resources.getColor(R.color.white))
                    }
                }
            }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // The phone check runs first. Text that is not exactly 11 characters or fails
            // isValidPhone shows the wrong-number toast, even when the feedback content is filled
            // in. For example, abc fails here before the content is looked at.
            if (findViewById<EditText>(R.id.et_phone).text.toString().length == 11 && isValidPhone(
                    findViewById<EditText>(R.id.et_phone).text.toString()
                )
            ) {
                // trim { it <= ' ' } strips leading and trailing spaces and control characters, so
                // whitespace-only feedback counts as empty and shows the empty-field toast.
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }) && !TextUtils.isEmpty(
                        findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' })
                ) {
                    if (findViewById<EditText>(R.id.et_phone).text.toString().length == 11) {
                        // The bean carries a fixed app source string, the version and device id
                        // from AppInfo, and the trimmed content and phone number.
                        val feedbackBean = MRFeedbackBean()
                        feedbackBean.appSource = "wfwnmm"
                        feedbackBean.appVersion = AppInfo.versionName
                        feedbackBean.deviceId = AppInfo.deviceId
                        feedbackBean.content =
                            findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
                        feedbackBean.contactInformation =
                            findViewById<EditText>(R.id.et_phone).text.toString()
                                .trim { it <= ' ' }
                        // Uses whichever type was last selected. If the user never touched the
                        // radio group, this is the initial value 1.
                        feedbackBean.feedbackType = feedbackType
                        // No toast or finish happens here; the response arrives through
                        // viewModel.result and is handled in observeViewModel.
                        viewModel.submitFeedback(feedbackBean)
                    } else {
                        ToastUtils.show("反馈内容或者联系人不能为空")
                    }
                } else {
                    ToastUtils.show("反馈内容或者联系人不能为空")
                }
            } else {
                ToastUtils.show("请输入正确的手机号码")
            }
        }
        //联系客服
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            // Opens or reopens the reusable contact dialog.
            showContactDialog()
        }
    }

    override fun observeViewModel() {
        // Every emitted value is shown as a toast and then the activity finishes, so any result
        // from a submission closes this screen.
        viewModel.result.observe(this) {
            ToastUtils.show(it)
            finish()
        }
    }
}
