package com.renrolix.blackbox.raastatourguide.util

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * A divider between the rows of a vertical list.
 */
class DividerItemDecoration(context: Context?) :
        android.support.v7.widget.DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
