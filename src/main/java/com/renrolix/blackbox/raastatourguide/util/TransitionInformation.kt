/*
 * Holds a covering view and a touch point as one pair: rememberTransition sets both together, and
 * clear sets both back to null.
 */
package com.renrolix.blackbox.raastatourguide.util

import android.graphics.PointF
import android.view.View

class TransitionInformation {
    var coveringView: View? = null
    var touchPoint: PointF? = null

    fun rememberTransition(coveringView: View, touchPoint: PointF) {
        this.coveringView = coveringView
        this.touchPoint = touchPoint
    }

    fun clear() {
        coveringView = null
        touchPoint = null
    }
}
