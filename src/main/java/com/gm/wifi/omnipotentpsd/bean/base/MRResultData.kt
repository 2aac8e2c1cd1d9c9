package com.gm.wifi.omnipotentpsd.bean.base

/**
 * Sealed, so the when in toString covers every state without an else branch.
 */
public sealed class MRResultData<out T> {

    /**
     * The success state data class. The data is [T]
     */
    public data class Success<T>(val data: T? = null) : MRResultData<T>()

    /**
     * The error state. The error is [Exception]
     */
    public data class Error(val exception: Exception) : MRResultData<Nothing>()

    /**
     * toString returns this message bare, with no state prefix.
     */
    public data class ErrorMessage(val message: String) : MRResultData<Nothing>()

    /**
     * The success or error string.
     * @return [String]
     */
    override fun toString(): String = when (this) {
        is Success ->
            "Success[data=$data]"

        is Error ->
            "Error[exception=$exception]"

        is ErrorMessage ->
            message
    }

}
