/*
 * Receives a permission request's outcome through two methods: granted or denied.
 */
package io.obrolio.kotlinpermissions

interface PermissionCallBack {
    fun permissionGranted()

    fun permissionDenied()
}
