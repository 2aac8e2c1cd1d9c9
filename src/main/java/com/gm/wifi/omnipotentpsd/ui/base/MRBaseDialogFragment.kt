/*
 * Base dialog fragment that inflates a subclass layout, can strip the title and capture screen
 * metrics, sizes its window to a share of the screen width on each start, and plays an optional
 * enter animation after initView. Dismissal goes through dismissAllowingStateLoss under a lock.
 * After state is saved, it reads the host activity's mFragments field by reflection and calls
 * noteStateNotSaved on it, caching the host and method for later saves. onStart relies on
 * onCreateView having captured displayMetrics whenever the width ratio is non-zero.
 */
package com.gm.wifi.omnipotentpsd.ui.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.annotation.AnimRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import java.lang.reflect.Field
import java.lang.reflect.Method

abstract class MRBaseDialogFragment : DialogFragment() {
    private val viewCache = mutableMapOf<Int, View>()

    open fun clearViewCache() {
        viewCache.clear()
    }

    protected val lock = Any()

    /**
     * Routing to the state-loss variant lets dismiss be called after onSaveInstanceState; any
     * exception it throws is dropped.
     */
    override fun dismiss() {
        synchronized(lock) {
            try {
                super.dismissAllowingStateLoss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Simple class names that end the superclass climb in fixStateNotSaved.
     */
    val activityClassNames = arrayOf<String>("Activity", "FragmentActivity")
    /**
     * This and noteStateNotSavedMethod are filled by the first successful lookup, so later saves
     * invoke the method without repeating the reflection.
     */
    private var fragmentHost: Any? = null
    private var noteStateNotSavedMethod: Method? = null
    protected var displayMetrics: DisplayMetrics? = null
    protected var width: Int = 0
    /**
     * Overwritten from getWidthRatio on every onStart.
     */
    protected open var currentWidthRatio = 1F

    /**
     * 为 true 时不去除标题栏，也不获取屏幕的[DisplayMetrics]
     */
    abstract fun isUsingDisplayMetrics(): Boolean

    /**
     * 宽度占屏幕宽度的比例，0 表示自适应
     */
    protected abstract fun getWidthRatio(): Float

    protected lateinit var rootView: View
    /**
     * 初始化布局和设置控件属性与监听
     */
    abstract fun initView(view: View, savedInstanceState: Bundle?)

    /**
     * 布局ResId
     */
    abstract fun getLayoutId(): Int

    /**
     * 进场动画
     */
    @AnimRes
    @StyleRes
    protected abstract fun getEnterAnimation(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title is removed and metrics are read only when isUsingDisplayMetrics is false and a
        // dialog exists; otherwise displayMetrics stays null, so getWidthRatio must then return 0
        // or onStart fails on displayMetrics!!.
        if (!isUsingDisplayMetrics()) {
            if (dialog != null) {
                dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                displayMetrics = activity!!.resources.displayMetrics
            }
        }
        // A layout id of 0 is rejected with a RuntimeException.
        if (getLayoutId() != 0) {
            return inflater.inflate(getLayoutId(), container, false)
        } else {
            throw RuntimeException("需要设置布局文件")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        fixStateNotSaved()
    }

    /**
     * Walks from the runtime class up to but not including Object, returning the first declared
     * method with that name and parameter types, or null; the walk is needed because
     * getDeclaredMethod does not see inherited methods.
     */
    protected fun findMethod(
        `object`: Any, methodName: String,
        vararg classes: Class<*>
    ): Method? {
        var cls: Class<*> = `object`.javaClass
        while (cls != Any::class.java) {
            try {
                return cls.getDeclaredMethod(methodName, *classes)
            } catch (ignored: Exception) {
            }
            cls = cls.superclass
        }
        return null
    }

    /**
     * 保存状态后通过反射调用 mFragments 的 noteStateNotSaved()
     */
    private fun fixStateNotSaved() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return
        }
        try {
            // Fast path once both values are cached.
            if (noteStateNotSavedMethod != null && fragmentHost != null) {
                noteStateNotSavedMethod!!.invoke(fragmentHost)
                return
            }
            // Climbs the host activity's superclasses until one has the simple name "Activity" or
            // "FragmentActivity".
            var activityClass: Class<*> = requireActivity().javaClass
            // The check starts at the direct superclass, so the activity's own class is never
            // tested; for MainActivity extending MRBaseActivity, AppCompatActivity and
            // FragmentActivity, the climb stops at FragmentActivity.
            do {
                activityClass = activityClass.superclass!!
            } while (activityClassNames[0] != activityClass.simpleName && activityClassNames[1] != activityClass.simpleName)
            // The field is read from the host activity.
            var fragmentsField: Field? = findField(activityClass, "mFragments")
            if (fragmentsField != null) {
                val host = fragmentsField.get(requireActivity())
                fragmentHost = host
                // A null host leaves the method null, so the next save repeats the lookup.
                noteStateNotSavedMethod = if (host == null) null else findMethod(host, "noteStateNotSaved")
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod!!.invoke(fragmentHost)
                    return
                }
            }
        } catch (ex: Exception) {
        }
    }

    private fun findField(
        activityClass: Class<out Any>,
        fieldName: String
    ): Field? {
        var field: Field? = null
        var clazz: Class<*>? = activityClass
        while (clazz != null) {
            try {
                field = clazz.getDeclaredField(fieldName)
                // Made accessible so get() can read it from the activity whatever its visibility.
                field!!.isAccessible = true
                break
            } finally {
                clazz = clazz!!.superclass
            }
        }
        return field
    }

    open override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                // A transparent window background lets only the inflated layout show.
                window.setBackgroundDrawable(
                    ColorDrawable(Color.parseColor("#00000000"))
                )
                currentWidthRatio = getWidthRatio()
                // A ratio of 0.8 on a 1080-pixel-wide display gives 864 pixels; a ratio of 0 gives
                // WRAP_CONTENT.
                width =
                    if (currentWidthRatio == 0F) ViewGroup.LayoutParams.WRAP_CONTENT else (displayMetrics!!.widthPixels * currentWidthRatio).toInt()
                val layoutParams: WindowManager.LayoutParams = window.attributes
                layoutParams.width = width
                // Reassigning attributes is what applies the new width to the window.
                window.attributes = layoutParams
            }
        }
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before rootView is assigned, so subclasses must use the view parameter
        // there rather than rootView.
        initView(view, savedInstanceState)
        rootView = view
        // An animation id of 0 means no enter animation.
        if (getEnterAnimation() != 0) {
            rootView.startAnimation(
                AnimationUtils.loadAnimation(
                    activity, getEnterAnimation()
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
