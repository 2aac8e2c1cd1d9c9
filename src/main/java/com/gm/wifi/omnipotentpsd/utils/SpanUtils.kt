package com.gm.wifi.omnipotentpsd.utils

import android.text.SpannableStringBuilder
import android.widget.TextView

/**
 * Builds a text piece by piece for one TextView; nothing is shown until [create].
 */
class SpanUtils private constructor(private val textView: TextView) {

    private val builder = SpannableStringBuilder()

    fun append(text: CharSequence): SpanUtils {
        builder.append(text)
        return this
    }

    /**
     * Sets the built text on the TextView given to [with] and returns it.
     */
    fun create(): SpannableStringBuilder {
        textView.text = builder
        return builder
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView): SpanUtils = SpanUtils(textView)
    }
}
