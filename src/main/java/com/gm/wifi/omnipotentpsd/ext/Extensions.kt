/*
 * Provides Activity and View extension helpers for permission requests, first-install routing,
 * random numbers, dp conversion and choosing which guide screen to show next. The guide helpers
 * compare the current time with timestamps read through SpUtils.getLong and treat a key as expired
 * when more than 30 minutes (1,800,000 ms) have passed. The pickers report an index or flag
 * through the callback before they return. Permission checks go through hasPermissions and
 * isPermissionGranted against the application context, and requestPermissions puts an ActionDialog
 * confirmation in front of the PermissionX request.
 */
package com.gm.wifi.omnipotentpsd.ext

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication
import com.gm.wifi.omnipotentpsd.ui.guide.GuideActivity
import app.feature.ui.common.component.dialog.ActionDialog
import app.main.core.ui.dialog.PermissionTipDialog
import com.gm.wifi.omnipotentpsd.utils.ActivityStack
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import com.permissionx.guolindev.PermissionX
import org.jetbrains.anko.startActivity
import java.util.Date
import java.util.Random

/**
 * Request code used when requestPermissions opens the all-files access settings screen, so the
 * result comes back to the activity under this value.
 */
val REQUEST_CODE = 1111

/**
 * Runs the callback at once on the caller's thread; a null callback does nothing.
 */
fun Activity.notifyCallback(callback:(()->Unit)? = null){
    callback?.invoke()
}

// 定位权限
private val LOCATION_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION
)

@Suppress("UNCHECKED_CAST")
fun <T : View> T.setOnClick(block: (T) -> Unit) {
    // The listener receives the view it is attached to, which is this receiver, so casting it back
    // to T gives the block the caller's own typed view.
    setOnClickListener {
        block(it as T)
    }
}
fun Activity.guideOnFirstInstall() {
    // The flag defaults to true when nothing is stored and is not written in this method, so this
    // branch repeats on every call until it is set elsewhere.
    val isFirst = SpUtils.getBoolean("isFirstInstallApp", true)
    if (isFirst){
        // Skips starting a second GuideActivity when ActivityStack already holds one; the current
        // activity finishes in both branches either way.
        if (ActivityStack.instance.getActivity(GuideActivity::class.java) == null){
            startActivity<GuideActivity>()
        }
        finish()
    }else{
        finish()
    }
}

/**
 * Result is inclusive at both ends: min 3, max 5 gives nextInt(3), which is 0..2, so the result is
 * 3..5. Random.nextInt throws when max is less than min, because the bound is then zero or
 * negative.
 */
fun randomInRange(min: Int, max: Int): Int {
    val random = Random()
    return min + random.nextInt(max - min + 1)
}

fun FragmentActivity.pickGuide(
    useType: Boolean = false, type: Int = 0,
    callback: ((Int) -> Unit)? = null
) {
    // Without useType, five keys are checked in a fixed order and the callback gets the 1-based
    // position of the first expired one, or 0 when all five were stamped within the last 30
    // minutes.
    if (!useType) {
        if (Date().time - SpUtils.getLong("guide_lljc_time") > 30 * 60 * 1000L) {
            callback?.invoke(1)
        } else if (Date().time - SpUtils.getLong("guide_wljs_time") > 30 * 60 * 1000L) {
            callback?.invoke(2)
        } else if (Date().time - SpUtils.getLong("guide_wlcs_time") > 30 * 60 * 1000L) {
            callback?.invoke(3)
        } else if (Date().time - SpUtils.getLong("guide_wlzd_time") > 30 * 60 * 1000L) {
            callback?.invoke(4)
        } else if (Date().time - SpUtils.getLong("guide_wlaqjc_time") > 30 * 60 * 1000L) {
            callback?.invoke(5)
        } else {
            callback?.invoke(0)
        }
    } else {
        // With useType, the key belonging to type is left out and the other four keep the same
        // order and indexes. For example, type 2 with lljc stamped 10 minutes ago and wlcs 40
        // minutes ago gives 3. A type outside 1..5 matches no branch and the callback is never
        // invoked.
        when (type) {
            1 -> {
                //wljs,wlcs,wlzd,wlaqjc
                if (Date().time - SpUtils.getLong("guide_wljs_time") > 30 * 60 * 1000L) {
                    callback?.invoke(2)
                } else if (Date().time - SpUtils.getLong("guide_wlcs_time") > 30 * 60 * 1000L) {
                    callback?.invoke(3)
                } else if (Date().time - SpUtils.getLong("guide_wlzd_time") > 30 * 60 * 1000L) {
                    callback?.invoke(4)
                } else if (Date().time - SpUtils.getLong("guide_wlaqjc_time") > 30 * 60 * 1000L) {
                    callback?.invoke(5)
                } else {
                    callback?.invoke(0)
                }
            }
            2 -> {
                //lljc,wlcs,wlzd,wlaqjc
                if (Date().time - SpUtils.getLong("guide_lljc_time") > 30 * 60 * 1000L) {
                    callback?.invoke(1)
                } else if (Date().time - SpUtils.getLong("guide_wlcs_time") > 30 * 60 * 1000L) {
                    callback?.invoke(3)
                } else if (Date().time - SpUtils.getLong("guide_wlzd_time") > 30 * 60 * 1000L) {
                    callback?.invoke(4)
                } else if (Date().time - SpUtils.getLong("guide_wlaqjc_time") > 30 * 60 * 1000L) {
                    callback?.invoke(5)
                } else {
                    callback?.invoke(0)
                }
            }
            3 -> {
                //lljc,wljs,wlzd,wlaqjc
                if (Date().time - SpUtils.getLong("guide_lljc_time") > 30 * 60 * 1000L) {
                    callback?.invoke(1)
                } else if (Date().time - SpUtils.getLong("guide_wljs_time") > 30 * 60 * 1000L) {
                    callback?.invoke(2)
                } else if (Date().time - SpUtils.getLong("guide_wlzd_time") > 30 * 60 * 1000L) {
                    callback?.invoke(4)
                } else if (Date().time - SpUtils.getLong("guide_wlaqjc_time") > 30 * 60 * 1000L) {
                    callback?.invoke(5)
                } else {
                    callback?.invoke(0)
                }
            }
            4 -> {
                //lljc,wljs,wlcs,wlaqjc
                if (Date().time - SpUtils.getLong("guide_lljc_time") > 30 * 60 * 1000L) {
                    callback?.invoke(1)
                } else if (Date().time - SpUtils.getLong("guide_wljs_time") > 30 * 60 * 1000L) {
                    callback?.invoke(2)
                } else if (Date().time - SpUtils.getLong("guide_wlcs_time") > 30 * 60 * 1000L) {
                    callback?.invoke(3)
                } else if (Date().time - SpUtils.getLong("guide_wlaqjc_time") > 30 * 60 * 1000L) {
                    callback?.invoke(5)
                } else {
                    callback?.invoke(0)
                }
            }
            5 -> {
                //lljc,wljs,wlcs,wlzd
                if (Date().time - SpUtils.getLong("guide_lljc_time") > 30 * 60 * 1000L) {
                    callback?.invoke(1)
                } else if (Date().time - SpUtils.getLong("guide_wljs_time") > 30 * 60 * 1000L) {
                    callback?.invoke(2)
                } else if (Date().time - SpUtils.getLong("guide_wlcs_time") > 30 * 60 * 1000L) {
                    callback?.invoke(3)
                } else if (Date().time - SpUtils.getLong("guide_wlzd_time") > 30 * 60 * 1000L) {
                    callback?.invoke(4)
                } else {
                    callback?.invoke(0)
                }
            }
        }
    }

}

fun FragmentActivity.requestPermissions(
    permissions: Array<String>,
    requestCode: Int,
    callback: (() -> Unit)?
) {
    //特殊处理：requestCode为2且Android 11及以上时，需跳转所有文件访问权限设置页
    if (requestCode==2 && Build.VERSION.SDK_INT >= 30) {
        if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
            // The callback is not invoked on this path; the user is sent to the system settings
            // screen after confirming, and the outcome arrives later through the activity result
            // for REQUEST_CODE.
            val perDialog = ActionDialog(this@requestPermissions)
            perDialog.setListener(object : ActionDialog.OnSureListener {
                override fun onSure() {
                    val intent = Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    startActivityForResult(intent, REQUEST_CODE)
                }
            })
            perDialog.show()
            return
        } else {
            // All-files access is already granted, so the caller continues at once.
            callback?.invoke()
            return
        }
    }
    // An empty permissions array counts as granted, so the callback runs immediately without a
    // dialog.
    if (!hasPermissions(*permissions)) {
        val perDialog = ActionDialog(this@requestPermissions)
        perDialog.setListener(object : ActionDialog.OnSureListener {
            override fun onSure() {
                // In this branch the callback can only be reached through this request, so it does
                // not run if the user never confirms the dialog.
                PermissionX.init(this@requestPermissions)
                    .permissions(*permissions)
                    .request { allGranted, _, _ ->
                        // callback runs only when allGranted is true. Otherwise
                        // PermissionTipDialog is shown with the same requestCode.
                        if (allGranted) {
                            callback?.invoke()
                        } else {
                            PermissionTipDialog(this@requestPermissions, requestCode).show()
                        }
                    }
            }
        })
        perDialog.show()
    } else {
        callback?.invoke()
    }
}

/**
 * Stops at the first permission that is not granted; with no arguments the loop body never runs
 * and the result is true.
 */
fun hasPermissions(vararg permission: String): Boolean {
    permission.forEach {
        if (!isPermissionGranted(it)) {
            return@hasPermissions false
        }
    }
    return true
}

fun isPermissionGranted(permission: String): Boolean {
    // Below API 23 permissions are granted at install time, so the check is skipped and true is
    // returned.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return ContextCompat.checkSelfPermission(MRAthoughtApplication.getAppContext(), permission) ==
                PackageManager.PERMISSION_GRANTED
    }
    return true
}

/**
 * Exposes the coarse and fine location pair, so callers can pass it to hasPermissions or
 * requestPermissions.
 */
val locationPermissions: Array<String> get() = LOCATION_PERMISSIONS
fun Activity.prepareView(view: ViewGroup, padding: Int = 0) {
}

/**
 * Uses the system display metrics rather than an activity's resources, and toInt truncates: 10 dp
 * at density 2.75 gives 27.5, which becomes 27 px.
 */
fun Number.dpToPx(): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().displayMetrics
).toInt()

fun Activity.runCallback(callback:(()->Unit)?){
    callback?.invoke()
}

/**
 * Invokes the callback straight away; the activity is left as it is and not finished.
 */
fun Activity.prepareFinish(callback:(()->Unit)?){
    callback?.invoke()
}

/**
 * 根据时长返回引导
 */
fun FragmentActivity.pickGuideAll(
    callback: ((Int) -> Unit)?
) {
    // Keys are checked in the order lljc, zqxh, fcw, wljs, wifibb and reported as 1 to 5, so wljs
    // maps to 4 here but to 2 in pickGuide; callers must read the index against this order.
    if (Date().time - SpUtils.getLong("guide_lljc_time") > 30 * 60 * 1000L) {
        callback?.invoke(1)
    } else if (Date().time - SpUtils.getLong("guide_zqxh_time") > 30 * 60 * 1000L) {
        callback?.invoke(2)
    } else if (Date().time - SpUtils.getLong("guide_fcw_time") > 30 * 60 * 1000L) {
        callback?.invoke(3)
    } else if (Date().time - SpUtils.getLong("guide_wljs_time") > 30 * 60 * 1000L) {
        callback?.invoke(4)
    } else if (Date().time - SpUtils.getLong("guide_wifibb_time") > 30 * 60 * 1000L) {
        callback?.invoke(5)
    } else {
        callback?.invoke(0)
    }
}

fun FragmentActivity.pickGuideSubset(
    callback: ((Int) -> Unit)?
) {
    // Checks zqxh, fcw, wlaqjc, wlcs in that order and reports the first expired one as 1 to 4, or
    // 0 when none has expired.
    if (Date().time - SpUtils.getLong("guide_zqxh_time") > 30 * 60 * 1000L) {
        callback?.invoke(1)
    } else if (Date().time - SpUtils.getLong("guide_fcw_time") > 30 * 60 * 1000L) {
        callback?.invoke(2)
    } else if (Date().time - SpUtils.getLong("guide_wlaqjc_time") > 30 * 60 * 1000L) {
        callback?.invoke(3)
    } else if (Date().time - SpUtils.getLong("guide_wlcs_time") > 30 * 60 * 1000L) {
        callback?.invoke(4)
    } else {
        callback?.invoke(0)
    }
}

fun FragmentActivity.pickGuideForType(type: Int,
    callback: ((Int) -> Unit)?
) {
    // The flag is inverted compared with the other pickers: 0 means the type's key has expired and
    // 1 means it was stamped within the last 30 minutes. A type outside 1..4 leaves the callback
    // uncalled.
    when (type) {
        1 -> {
            if (Date().time - SpUtils.getLong("guide_fcw_time") > 30 * 60 * 1000L) {
                callback?.invoke(0)
            } else {
                callback?.invoke(1)
            }
        }
        2 -> {
            if (Date().time - SpUtils.getLong("guide_zqxh_time") > 30 * 60 * 1000L) {
                callback?.invoke(0)
            } else {
                callback?.invoke(1)
            }
        }
        3 -> {
            if (Date().time - SpUtils.getLong("guide_fpj_time") > 30 * 60 * 1000L) {
                callback?.invoke(0)
            } else {
                callback?.invoke(1)
            }
        }
        4 -> {
            if (Date().time - SpUtils.getLong("guide_wifibb_time") > 30 * 60 * 1000L) {
                callback?.invoke(0)
            } else {
                callback?.invoke(1)
            }
        }
    }
}

fun FragmentActivity.pickNextGuide(
    callback: ((Int) -> Unit)?
) {
    // Same order as countExpiredGuides (fcw, zqxh, fpj, wifibb), reported as 1 to 4. It returns 0
    // exactly when countExpiredGuides would return 0, unless the clock crosses the 30-minute line
    // between the two calls.
    if (Date().time - SpUtils.getLong("guide_fcw_time") > 30 * 60 * 1000L) {
        callback?.invoke(1)
    } else if (Date().time - SpUtils.getLong("guide_zqxh_time") > 30 * 60 * 1000L) {
        callback?.invoke(2)
    } else if (Date().time - SpUtils.getLong("guide_fpj_time") > 30 * 60 * 1000L) {
        callback?.invoke(3)
    } else if (Date().time - SpUtils.getLong("guide_wifibb_time") > 30 * 60 * 1000L) {
        callback?.invoke(4)
    } else {
        callback?.invoke(0)
    }
}

/**
 * Reads a fresh time for each key, so the result ranges from 0 to 4 and counts every expired key,
 * not just the first one.
 */
fun FragmentActivity.countExpiredGuides(): Int {
    var count = 0
    if (Date().time - SpUtils.getLong("guide_fcw_time") > 30 * 60 * 1000L) {
        count += 1
    }
    if (Date().time - SpUtils.getLong("guide_zqxh_time") > 30 * 60 * 1000L) {
        count += 1
    }
    if (Date().time - SpUtils.getLong("guide_fpj_time") > 30 * 60 * 1000L) {
        count += 1
    }
    if (Date().time - SpUtils.getLong("guide_wifibb_time") > 30 * 60 * 1000L) {
        count += 1
    }
    return count
}
