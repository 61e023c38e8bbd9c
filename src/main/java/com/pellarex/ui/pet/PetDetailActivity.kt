package com.pellarex.ui.pet

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.text.StatusBarHelper
import app.text.ExtraStore
import appkit.network.base.ApiClient
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.welmeno.replacement.assistant.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * One pet: PetListFragment hands only the extra "petName"; the name shows at once and the rest of the pet is
 * looked up by that name on the pets API.
 */
class PetDetailActivity : BaseActivity2() {
    private var job: Job? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_pet_detail
    }

    override fun initView() {
        StatusBarHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.ly_top_title))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val petName = intent.getStringExtra("petName").orEmpty()
        findViewById<TextView>(R.id.tv_title).text = petName
        findViewById<TextView>(R.id.tv_pet_name).text = petName
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = ApiClient(3).getService().fetchPetDetail(ExtraStore.getString("appkey"), petName)
                val pet = response.result
                if (response.status == 0 && pet != null) {
                    findViewById<TextView>(R.id.tv_pet_info).text = getString(R.string.pet_info, pet.breed, pet.age, pet.city)
                    findViewById<TextView>(R.id.tv_pet_desc).text = pet.description
                }
            } catch (e: Exception) {
                // without an answer only the name shows
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
    }
}
