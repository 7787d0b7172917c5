/*
 * Runs Utils under Robolectric and checks two things: getFormattedDouble cuts a value to six
 * decimals, toward zero, and isLocationEnabled reports true when either the GPS or the network
 * provider is enabled.
 */
package com.renrolix.blackbox.raastatourguide.util

import android.content.Context
import android.location.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun formattedDoublesAreCutToSixDecimalsNeverRounded() {
        // Rounding would give 1.234568, and the zero delta demands the cut value exactly. In the
        // negative case floor would give -1.234568, so the cut goes toward zero.
        assertEquals(1.234567, Utils.getFormattedDouble(1.2345678), 0.0)
        assertEquals(-1.234567, Utils.getFormattedDouble(-1.2345678), 0.0)
    }

    @Test
    fun locationIsOnWhenEitherProviderIs() {
        val context = RuntimeEnvironment.getApplication()
        // The shadow of the application's location manager lets the test switch each provider on
        // or off.
        val locations = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        assertTrue(Utils.isLocationEnabled(context))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertTrue(Utils.isLocationEnabled(context))
        // Network was already switched off, so now both providers are off.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertFalse(Utils.isLocationEnabled(context))
    }
}
