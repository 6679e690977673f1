package com.calsarel.utils

/**
 * Shared log tag for socket client output; it is top-level, so it can be imported directly.
 */
public const val TAG: String = "socketClient"
