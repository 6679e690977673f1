/*
 * Holds one ride option's drawable icon id, title and numeric id.
 */
package com.calsarel.adapter.dashboard

data class EmergencyRidesModel(val icon:Int,val title:String,val id:Int)
