package app.base.common.core.util

/**
 * A step that runs behind a permission request.
 */
object PermissionFlow {

    interface Callback {
        /**
         * Starts the step; the implementation decides which permission it needs first.
         */
        fun onAction()
    }
}
