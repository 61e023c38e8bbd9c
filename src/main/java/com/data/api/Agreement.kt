package com.data.api

/** One entry of the agreement list: protocolType 1 privacy, 2 user, 7 SDK list, 8 detailed list. */
data class Agreement(val protocolType: Int, val protocolUrl: String = "")
