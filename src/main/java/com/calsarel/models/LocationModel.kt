/*
 * Named coordinate pair; since name comes first with a default, omitting it requires named
 * latitude and longitude arguments.
 */
package com.calsarel.models

data class LocationModel(
        val name: String = "",
        val latitude: Double,
        val longitude: Double

)
