package com.gm.wifi.omnipotentpsd.ui.connect

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * An EditText whose cursor always stays at the end of the text: any other selection is moved
 * there. It extends the platform EditText, whose text callers read as non-null.
 */
class LastInputEditText : EditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // text can still be null while the TextView constructor runs.
        val end = text?.length ?: return
        if (selStart != end || selEnd != end) {
            setSelection(end)
        }
    }
}
