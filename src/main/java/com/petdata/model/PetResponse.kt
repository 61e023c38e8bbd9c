package com.petdata.model

/** The pets API's answer: status 0 with a result, any other status with msg (e.g. a refused app key). */
data class PetResponse<T>(val status: Int, val msg: String?, val result: T?)
