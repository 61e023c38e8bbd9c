package com.pellarex.ui.pet

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.petdata.model.PetData
import com.welmeno.replacement.assistant.R

/** Rows of the pets tab: the pet's name and a short line about it. */
class PetAdapter : BaseQuickAdapter<PetData, BaseViewHolder>(R.layout.item_pet) {

    override fun convert(holder: BaseViewHolder, item: PetData) {
        holder.setText(R.id.tv_pet_name, item.name)
        holder.setText(R.id.tv_pet_info, listOf(item.breed, item.age, item.city).filter { it.isNotEmpty() }.joinToString(" · "))
    }
}
