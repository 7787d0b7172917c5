/*
 * Requests Android runtime permissions and reports the outcome to one stored PermissionCallBack.
 * The array path first drops permissions already granted and, if none remain, calls
 * permissionGranted without asking the system. Otherwise the request goes out under one of two
 * request codes, and onRequestPermissionsResult chooses the grant rule by that code. Each request
 * overwrites the callback, so an earlier pending result is reported to the newer callback.
 */
package io.obrolio.kotlinpermissions

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast

abstract class PermissionFragment : Fragment() {

    var pCallback: PermissionCallBack? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The two codes tell single-permission results apart from batched ones in
     * onRequestPermissionsResult.
     */
    private val REQUEST_PERMISSION = 1111
    private val NEEDED_PERMISSIONS = 2222
    var permissionsNeed = mutableListOf<String>()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.v("resultss", "${grantResults.getOrNull(0)}" + "${grantResults.toString()}")
        if (requestCode == REQUEST_PERMISSION)
            // A single request counts as granted only when exactly one result came back and it was
            // granted, so an empty result array is reported as denied.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                pCallback?.permissionGranted() else pCallback?.permissionDenied()
        else if (requestCode == NEEDED_PERMISSIONS)
            // A batched request counts as granted only when results came back and all were granted.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
                pCallback?.permissionGranted() else pCallback?.permissionDenied()
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun requestPermissions(permission: String, permissionCallback: PermissionCallBack) {
        pCallback = permissionCallback
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            requestPermissions(arrayOf(permission), REQUEST_PERMISSION)
        else
            requestPermissions(arrayOf(permission), REQUEST_PERMISSION)
    }

    fun requestPermissions(arrays: Array<String>, permissionCallback: PermissionCallBack) {
        // Cleared first so permissions from an earlier batch are not requested again.
        permissionsNeed.clear()
        pCallback = permissionCallback
        for (per in arrays) {
            if (ActivityCompat.checkSelfPermission(activity, per) != PackageManager.PERMISSION_GRANTED)
                permissionsNeed.add(per)

        }

        if (permissionsNeed.size > 0) {
            Log.v("request", "permissions")
            requestNeededPermission(permissionsNeed)
        } else {
            pCallback?.permissionGranted()
        }
    }

    /**
     * Sends the list under NEEDED_PERMISSIONS, so its result goes through the all-granted rule.
     */
    fun requestNeededPermission(permissionsNeed: MutableList<String>) {
        requestPermissions(permissionsNeed.toTypedArray(), NEEDED_PERMISSIONS)
    }

    fun AppCompatActivity.toast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }
}
