/*
 * Callback that reports whether a requested permission set was granted.
 */
package com.belnera

interface OnPermissionResultListener {
    fun onPermissionGranted(isGranted: Boolean)
}
