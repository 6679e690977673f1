/*
 * Names eight event kinds, from going online to completing a trip.
 */
package com.calsarel.utils

enum class SocketEventType {
    ONLINE,
    LOCATION,
    DECLARE_EMERGENCY,
    CANCEL_TRIP,
    REJECT_TRIP,
    ACCEPT_TRIP,
    MESSAGE,
    COMPLETE_TRIP
}
