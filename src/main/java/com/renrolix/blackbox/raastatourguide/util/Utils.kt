package com.renrolix.blackbox.raastatourguide.util

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.view.View
import android.view.inputmethod.InputMethodManager

class Utils {

    companion object {

        //Cropping the double to 6 digits after the decimal point
        fun getFormattedDouble(value: Double): Double {
            val factor = Math.pow(10.0, 6.0)
            // Truncates toward zero rather than rounding, e.g. 33.6844219 becomes 33684421 / 1e6.
            // Beyond about ±2147 the Int conversion saturates.
            return (factor * value).toInt() / factor
        }

        fun hideKeyboard(context: Context?) {
            try {
                if (context != null) {
                    val inputMethodManager =
                            (context as Activity).getSystemService(
                                    Activity.INPUT_METHOD_SERVICE
                            ) as InputMethodManager
                    //Find the currently focused view, so we can grab the correct window token from it.
                    val view: View? = context.currentFocus
                    // With no focused view this throws NullPointerException, which is swallowed so
                    // nothing is hidden.
                    inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
                }
            } catch (e: NullPointerException) {

            }
        }

        fun isLocationEnabled(context: Context?): Boolean {
            // A null context throws here, before any provider is checked.
            val lm = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            var gps_enabled = false
            var network_enabled = false

            // Each provider is checked in its own try so a failure on one still lets the other
            // count.
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // True when either GPS or network location is on.
            return if (gps_enabled || network_enabled) {
                true
            } else {
                false
            }
        }
    }
}
