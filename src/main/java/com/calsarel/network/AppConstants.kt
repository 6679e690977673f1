/*
 * Holds the id, name and description of one notification channel.
 */
package com.calsarel.network

object AppConstants {

    object FCMConstants {
        val CHANNEL_ID = "19876"
        val CHANNEL_NAME = "Calsarel"
        val CHANNEL_DESC = "Calsarel notification"
    }

}
