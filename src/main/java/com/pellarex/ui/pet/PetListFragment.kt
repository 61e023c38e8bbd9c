/*
 * Shows a paged list of pets from a remote service, filtered by a two-way radio choice, with
 * pull-to-refresh and load-more. Every load goes through queryPetList, which first makes sure an
 * app key is stored; if none is, fetchAccountKeys requests one and its callback restarts the
 * query. A request made with aginLoad set chains one more request for the next page; an answer for
 * page 1 replaces the list, while other pages are appended and de-duplicated by name. The refresh,
 * load-more and radio handlers set the shared fields page and petSex before each query, and job
 * holds the latest request so it can be cancelled.
 */
package com.pellarex.ui.pet

import android.content.Intent
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.welmeno.replacement.assistant.R
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tellerio.admsrg.adkgmmdrg.BaseFragment
import com.petdata.model.PetData
import appkit.network.base.ApiClient
import app.text.StatusBarHelper
import app.text.ExtraStore
import app.media.report.stats.data.NetworkUtils
import app.text.MessageHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

class PetListFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_pet
    }

    private lateinit var adapter: PetAdapter
    var job: Job? = null
    /**
     * Next page to request; handlers reset it to 1, and queryPetList advances it while chaining.
     */
    var page = 1
    /**
     * Filter value sent with each request: 1 for rb_mm and 0 for rb_gg, starting at rb_mm's value.
     */
    var petSex = 1
    var pageSize = 10
    private var pets = mutableListOf<PetData>()

    /**
     * Cancels the request in flight so its coroutine does not go on to reach a view that is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (job!==null){
            job?.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        StatusBarHelper.setupTopBar(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.ly_top_title))
        StatusBarHelper.setLightStatusBar(requireActivity(), false)
        adapter = PetAdapter()
        view?.findViewById<RecyclerView>(R.id.rv_pet_list)?.apply {
            adapter = this@PetListFragment.adapter
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        // Load-more stays off until a response shows that more rows remain.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
        // Switching the filter restarts from page 1 with the new petSex, so the fresh answer
        // replaces the list.
        requireView().findViewById<RadioGroup>(R.id.rg_pet_type).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_mm -> {
                    updateRadioStyle(1)
                    page = 1
                    petSex = 1
                    queryPetList(true)
                }

                R.id.rb_gg -> {
                    updateRadioStyle(2)
                    page = 1
                    petSex = 0
                    queryPetList(true)
                }
            }
        }
        // The position is checked against the adapter's data size before indexing, and only the
        // pet's name is passed on.
        adapter.setOnItemClickListener { _, _, position ->
            if (position < adapter.data.size) {
                startActivity(Intent(requireActivity(), PetDetailActivity::class.java).putExtra("petName", adapter.data[position].name))
            }
        }
    }

    /**
     * 1 highlights rb_mm and 2 highlights rb_gg; any other value leaves both unhighlighted.
     */
    private fun updateRadioStyle(type: Int) {
        requireView().findViewById<RadioButton>(R.id.rb_mm).setTextAppearance(if (type == 1) R.style.rb_cb_check else R.style.rb_cb_uncheck)
        requireView().findViewById<RadioButton>(R.id.rb_gg).setTextAppearance(if (type == 2) R.style.rb_cb_check else R.style.rb_cb_uncheck)
    }

    override fun loadData() {
        queryPetList(true)
    }


    /**
     * finishRefresh runs right after the request is launched, so the indicator closes without
     * waiting for the answer.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        queryPetList(true)
        refreshLayout.finishRefresh()
    }

    /**
     * With aginLoad true the chain also fetches the page after this one, so one load-more brings
     * two pages.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page++
        queryPetList(true)
        refreshLayout.finishLoadMore()
    }

    /**
     * Example with a total of 25: the page 1 answer replaces the list, and 1*10 <= 25 enables
     * load-more. Page then becomes 2, and a second call with false appends page 2. Since 20 <= 25,
     * load-more stays on and the chain stops.
     */
    private fun queryPetList(aginLoad: Boolean) {
        // The message is only shown; the request still goes ahead.
        if (!NetworkUtils.isNetworkAvailable()) MessageHelper.show("当前网络错误，请检查网络")
        // Without a stored app key no request is made; fetchAccountKeys stores the key and calls
        // back in.
        if (ExtraStore.getString("appkey").isNullOrEmpty()) {
            fetchAccountKeys()
            return
        }
        // A load from page 1 (first show, a tab, refresh) drops the request still running, so
        // its answer cannot mix into the new list.
        if (page == 1) job?.cancel()
        // Main: the suspend call runs on Retrofit's own threads; the toast, the views and the adapter need the main thread.
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = ApiClient(3).getService()
                val response = apiService.fetchPets(ExtraStore.getString("appkey"), petSex, page, pageSize)
                val data = response.result
                if (response.status == 0 && data != null) {
                    if (data.page == 1 && aginLoad) {
                        pets.clear()
                        // The list object is swapped for the response's own list, so later appends
                        // go into that list.
                        pets = data.list as MutableList<PetData>
                        adapter.setList(pets)
                    } else {
                        pets.addAll(data.list as MutableList<PetData>)
                        // Keeps the first pet seen for each name, so rows repeated across pages
                        // show once.
                        pets = pets.distinctBy { it.name } as MutableList<PetData>
                        adapter.setList(pets)
                    }

                    // Load-more stays enabled while the rows requested so far, counted at 10 per
                    // page, do not exceed the total.
                    if (page * 10 <= data.total) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                    }
                    // Only the first request of a chain advances page and asks for one more; the
                    // follow-up passes false, so the chain stops there.
                    if (aginLoad) {
                        page++
                        queryPetList(false)
                    }
                }

            } catch (throwable: Exception) {
                // failed requests leave the list as it is
            }

        }


    }

    private fun fetchAccountKeys() {
        KeyInfro.getAcccount("YOUR_ACCOUNT", false, "YOUR_PASSWORD", object : AccountCallBack {
            override fun baiduInfro(ak: String, sk: String) {
                ExtraStore.putString("baidu_ak", ak)
                ExtraStore.putString("baidu_sk", sk)
            }

            override fun callshowInfro(ak: String) {
                ExtraStore.putString("callshow_ak", ak)
            }

            // Storing appkey and restarting the query completes the path begun in queryPetList;
            // the other callbacks only store values.
            override fun jishuInfro(key: String) {
                ExtraStore.putString("appkey", key)
                queryPetList(true)
            }

            override fun zijieInfro(ak: String, sk: String) {
                ExtraStore.putString("ak", ak)
                ExtraStore.putString("sk", sk)
            }
        })
    }
}
