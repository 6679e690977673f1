/*
 * Pairs a drawable resource id with a title and description, and is Serializable.
 */
package com.calsarel.models

import androidx.annotation.DrawableRes
import java.io.Serializable

data class OnBoardModel(
    @DrawableRes val image: Int,
    val title : String,
    val desc : String
) : Serializable
