/*
 * Drives PermissionFragment through a bare FragmentActivity under Robolectric and records each
 * callback answer in order. The fragment is added with no view through commitNow, so it is
 * attached before it asks. The answer helper stands in for the user by feeding the last request
 * the shadow activity saw back through onRequestPermissionsResult. The tests cover one permission
 * that is granted, denied or cancelled, and several permissions where only those not yet held are
 * asked for.
 */
package io.obrolio.kotlinpermissions

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager
import android.support.v4.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionFragmentTest {
    class AskingFragment : PermissionFragment()

    private val answers = ArrayList<String>()
    private val callback = object : PermissionCallBack {
        override fun permissionGranted() {
            answers.add("granted")
        }

        override fun permissionDenied() {
            answers.add("denied")
        }
    }
    /**
     * This is a var so that a test can swap in a fresh activity partway through.
     */
    private var activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun fragment(): AskingFragment {
        val fragment = AskingFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "asking").commitNow()
        return fragment
    }

    /** The user answers the system's dialog, which hands the result back through the activity. */
    private fun answer(vararg results: Int) {
        // Takes the request code and permissions of the fragment's latest request, so the reply
        // matches what was asked.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
    }

    @Test
    fun oneAskedPermissionIsGrantedOrDenied() {
        fragment().requestPermissions(CAMERA, callback)
        answer(PackageManager.PERMISSION_GRANTED)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment().requestPermissions(CAMERA, callback)
        answer(PackageManager.PERMISSION_DENIED)
        // a cancelled request answers with no results
        fragment().requestPermissions(CAMERA, callback)
        answer()
        assertEquals(listOf("granted", "denied", "denied"), answers)
    }

    @Test
    fun severalAreAskedOnlyForThoseNotHeld() {
        // Both permissions are granted to the application before the fragment asks for them.
        shadowOf(activity.application).grantPermissions(CAMERA, ACCESS_FINE_LOCATION)
        val fragment = fragment()
        fragment.requestPermissions(arrayOf(CAMERA, ACCESS_FINE_LOCATION), callback)
        // Both are already held, so the callback answers granted at once and no request is ever
        // made.
        assertEquals(listOf("granted"), answers)
        assertNull(shadowOf(activity).lastRequestedPermission)

        shadowOf(activity.application).denyPermissions(ACCESS_FINE_LOCATION)
        fragment.requestPermissions(arrayOf(CAMERA, ACCESS_FINE_LOCATION), callback)
        // Only the permission that is not held is asked for.
        assertEquals(listOf(ACCESS_FINE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        answer(PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf("granted", "granted"), answers)

        shadowOf(activity.application).denyPermissions(CAMERA)
        fragment.requestPermissions(arrayOf(CAMERA, ACCESS_FINE_LOCATION), callback)
        // One denial out of two is enough for the callback to answer denied.
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
        fragment.requestPermissions(arrayOf(CAMERA, ACCESS_FINE_LOCATION), callback)
        answer()
        assertEquals(listOf("granted", "granted", "denied", "denied"), answers)
    }
}
