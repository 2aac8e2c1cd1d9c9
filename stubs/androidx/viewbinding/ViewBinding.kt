// Stand-in for androidx.databinding:viewbinding (not served), which PermissionX links against.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    fun getRoot(): View
}
