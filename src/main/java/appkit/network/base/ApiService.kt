/*
 * Declares the app's suspend Retrofit calls; ApiClient builds it against one base URL per server
 * number, and each relative path here is resolved against that base, so a call only works through
 * a client for the server that serves its path.
 */
package appkit.network.base

import com.data.api.Agreement
import com.data.api.ApiResponse
import com.data.bean.FeedbackRequest
import com.petdata.model.PetData
import com.petdata.model.PetPage
import com.petdata.model.PetResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The web calls of the app (agreement list, pets, feedback). */
interface ApiService {

    /**
     * Elements of the list may be null, so callers have to skip them.
     */
    @GET("protocol/list")
    suspend fun fetchAgreements(): ApiResponse<List<Agreement?>>

    /**
     * Retrofit leaves out a null query value, so a null appkey sends no appkey parameter; pageSize
     * goes out as "pagesize".
     */
    @GET("pet/list")
    suspend fun fetchPets(
        @Query("appkey") appkey: String?,
        @Query("sex") sex: Int,
        @Query("page") page: Int,
        @Query("pagesize") pageSize: Int
    ): PetResponse<PetPage>

    @GET("pet/detail")
    suspend fun fetchPetDetail(@Query("appkey") appkey: String?, @Query("name") name: String): PetResponse<PetData>

    /**
     * The request is turned into the JSON body by the Gson converter that ApiClient adds.
     */
    @POST("feedback/add")
    suspend fun submitFeedback(@Body request: FeedbackRequest): ApiResponse<String>
}
