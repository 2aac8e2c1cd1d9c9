/*
 * Single-method callback used to signal that some work has finished.
 */
package quabenia.app.module.core.ui.wifi.scan

interface OnCompleteListener {
    fun onComplete()
}
