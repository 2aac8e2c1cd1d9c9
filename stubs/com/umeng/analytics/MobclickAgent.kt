// Stand-in for the analytics SDK (an outside service that is not rebuilt here): it accepts the
// calls and sends nothing.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {

    fun init(context: Context) {
    }

    fun onEvent(context: Context, eventId: String) {
    }
}
