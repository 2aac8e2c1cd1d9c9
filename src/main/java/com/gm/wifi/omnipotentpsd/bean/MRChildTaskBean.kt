/*
 * Pairs a task name with a completion flag that starts false.
 */
package com.gm.wifi.omnipotentpsd.bean

data class MRChildTaskBean(var taskName:String?=null,var isComplate:Boolean=false)
