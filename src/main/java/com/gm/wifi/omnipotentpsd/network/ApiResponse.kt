package com.gm.wifi.omnipotentpsd.network

/**
 * The envelope every backend answer comes in. code 200 means success; otherwise message says why
 * and data is usually null.
 */
data class ApiResponse<T>(
    val code: Int,
    val message: String?,
    val data: T?
)
