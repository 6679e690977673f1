package com.calsarel.models

import androidx.annotation.DrawableRes

data class OnBoardModel(
    @DrawableRes val image: Int,
    val title : String,
    val desc : String
)
