/*
 * Covers StorageHelper's named preference stores, MainConnector when no host is present, and
 * PlPermissionActivity's request flow.
 */
package com.pl.tttp

import com.base.sdkbaselib.storage.StorageHelper
import com.belnera.MainConnector
import com.belnera.ObjectResultListener
import com.belnera.OnPermissionResultListener
import com.belnera.PlPermissionActivity
import com.belnera.STORAGE_PERMISSIONS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StorageAndHostTest {
    @Test
    fun namedPreferencesKeepEachType() {
        // A missing key gives an empty string or the default that was passed. Values stored under
        // one name, such as "a", are not seen under another, such as "other".
        assertEquals("", StorageHelper.getString("a", "s"))
        assertEquals(7, StorageHelper.getInt("a", "i", 7))
        StorageHelper.putString("a", "s", "x")
        StorageHelper.putBoolean("a", "b", true)
        // 2^40 is beyond Int range, so this checks that longs are stored whole.
        StorageHelper.putLong("a", "l", 1L shl 40)
        StorageHelper.putInt("a", "i", 3)
        assertEquals("x", StorageHelper.getString("a", "s"))
        assertEquals("", StorageHelper.getString("other", "s"))
        assertTrue(StorageHelper.getBoolean("a", "b"))
        assertEquals(1L shl 40, StorageHelper.getLong("a", "l"))
        assertEquals(3, StorageHelper.getInt("a", "i"))
    }

    @Test
    fun withoutAHostTheBridgeAnswersNothing() {
        var told = false
        // Without a host, a request returns false or null and no listener is called.
        assertFalse(MainConnector.requestObj("getSysInfo", hashMapOf(), object : ObjectResultListener {
            override fun onResult(retCode: Int, errMsg: String?, ret: Any?) { told = true }
        }))
        assertFalse(told)
        assertNull(MainConnector.requestObjSync("getApplication", hashMapOf()))
        assertTrue(MainConnector.isPluginStandalone())
    }

    @Test
    fun permissionActivityAsksAndTellsEveryPendingListener() {
        val answers = mutableListOf<Boolean>()
        val listener = object : OnPermissionResultListener {
            override fun onPermissionGranted(isGranted: Boolean) { answers += isGranted }
        }
        // Two requests made before the activity starts are both held. One activity run answers
        // each of them, once the permissions are granted.
        PlPermissionActivity.show(PApp.instance, STORAGE_PERMISSIONS, listener)
        PlPermissionActivity.show(PApp.instance, STORAGE_PERMISSIONS, listener)
        // Only the started intent is read here, and the activity is then built from it by hand.
        val intent = shadowOf(PApp.instance).nextStartedActivity
        assertEquals(PlPermissionActivity::class.java.name, intent.component!!.className)
        shadowOf(PApp.instance).grantPermissions(*STORAGE_PERMISSIONS.split(",").toTypedArray())
        val activity = Robolectric.buildActivity(PlPermissionActivity::class.java, intent).setup().get()
        waitUntil { answers.isNotEmpty() }
        assertEquals(listOf(true, true), answers)
        assertTrue(activity.isFinishing)
    }
}
