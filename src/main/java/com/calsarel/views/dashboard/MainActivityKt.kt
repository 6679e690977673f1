package com.calsarel.views.dashboard

/**
 * Private to this file, so any handler matching this request code must live here too.
 */
private const val LOCATION_REQUEST = 222
