/*
 * Wraps a single trip record, which may be null, with a message.
 */
package com.calsarel.models

data class TripResponse(
        val data: TripsResponseData?,
        val message: String
)
