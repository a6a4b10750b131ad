/*
 * Requests runtime permissions, first through the host and otherwise through this plugin activity.
 * show adds the caller's listener to a shared static Vector and then sends requestPermission to
 * the host. Only when no host request method is invoked does it launch the activity with the
 * comma-joined permission names. Both paths report the result to every queued listener and then
 * clear the queue, so callers waiting at the same time all get the same answer.
 */
package com.belnera

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.qihoo360.replugin.loader.a.PluginActivity
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import java.util.Vector

/**
 * Comma-joined for the string form that show accepts; onCreate splits it back on commas into
 * separate permission names.
 */
const val STORAGE_PERMISSIONS = Manifest.permission.WRITE_EXTERNAL_STORAGE + "," + Manifest.permission.READ_EXTERNAL_STORAGE

class PlPermissionActivity : PluginActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringExtra("permissions")
        AndPermission.with(this).runtime()
                .permission(
                        permissions.split(",").toTypedArray())
                .onGranted(Action<List<String>> { _->
                    mOnPermissionResultListeners.forEach {
                        it?.onPermissionGranted(true)
                    }
                    // Cleared after notifying so these listeners are not called again by a later
                    // request.
                    mOnPermissionResultListeners.clear()
                    finish()
                }).onDenied(Action<List<String>> { _->
                    mOnPermissionResultListeners.forEach {
                        it?.onPermissionGranted(false)
                    }
                    mOnPermissionResultListeners.clear()
                    finish()
                }).start()
    }



    override fun finish() {
        super.finish()
        // Zero for both animations, so the activity closes with no transition.
        overridePendingTransition(0, 0)
    }

    companion object {
        /**
         * Shared by the host callback and this activity; whichever result arrives first notifies
         * and empties it.
         */
        var mOnPermissionResultListeners = Vector<OnPermissionResultListener>()

        fun show(ctx: Context, permissions: String, onPermissionResultListener: OnPermissionResultListener) {
            //ask the host for the permissions
            //without a host, show this activity instead
            mOnPermissionResultListeners.add(onPermissionResultListener)


            val map = hashMapOf<String, Any>()
            map.put("permissions", permissions)
            if (!MainConnector.requestObj("requestPermission", map, object : ObjectResultListener {
                        override fun onResult(retCode: Int, errMsg: String?, ret: Any?) {
                            mOnPermissionResultListeners.iterator().forEach {
                                // Only a Boolean true counts as granted. Any other ret, including
                                // null or an error reply, reports false.
                                it?.onPermissionGranted(ret == true)
                            }
                            mOnPermissionResultListeners.clear()
                        }
                    })) {
                val intent = Intent(ctx, PlPermissionActivity::class.java)
                // Needed because ctx may be a non-activity Context, such as the Application.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("permissions", permissions)
                ctx.startActivity(intent)
            }
        }
    }
}
