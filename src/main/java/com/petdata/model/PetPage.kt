package com.petdata.model

/** One page of the pets API: page number, the pets on it and the total for the chosen sex. */
data class PetPage(val page: Int, val pageSize: Int, val total: Int, val list: List<PetData>?)
