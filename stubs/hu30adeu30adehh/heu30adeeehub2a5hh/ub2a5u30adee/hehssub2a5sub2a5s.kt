// Replacement for the permission-request library that the app calls under these names; it hands
// the request on to PermissionX. The names are kept exactly as the app calls them.
package hu30adeu30adehh.heu30adeeehub2a5hh.ub2a5u30adee

import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.PermissionX

class hehssub2a5sub2a5s(private val activity: FragmentActivity) {
    private var permissions: List<String> = emptyList()

    class Result(val hehss능s능s: Boolean)

    fun hキs능(vararg permissions: String): hehssub2a5sub2a5s {
        this.permissions = permissions.toList()
        return this
    }

    /**
     * Requests the permissions and reports once; hehss능s능s is true only when all were granted.
     */
    fun 능s능hsキ능e(callback: (Result) -> Unit) {
        PermissionX.init(activity).permissions(permissions).request { allGranted, _, _ ->
            callback(Result(allGranted))
        }
    }
}
