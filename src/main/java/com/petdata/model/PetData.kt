package com.petdata.model

/** One pet of the pets API; sex 1 female, 0 male. */
data class PetData(
    val name: String,
    val sex: Int,
    val breed: String = "",
    val age: String = "",
    val city: String = "",
    val description: String = ""
)
