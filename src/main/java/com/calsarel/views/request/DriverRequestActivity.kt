package com.calsarel.views.request

import com.google.android.gms.maps.model.LatLngBounds

/**
 * This file-level variable is shared by all users in the package and stays null until something
 * assigns it.
 */
var bounds: LatLngBounds? = null
