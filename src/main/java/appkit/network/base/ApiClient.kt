package appkit.network.base

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit service for one of the app's servers: 1 feedback, 2 agreement list, 3 pets.
 */
class ApiClient(private val server: Int) {

    fun getService(): ApiService {
        return Retrofit.Builder()
            .baseUrl(baseUrls.getValue(server))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    companion object {
        /** Each server's base URL: a setting (tests point every entry at the replacement server on 127.0.0.1). */
        val baseUrls = mutableMapOf(
            1 to "https://feedback.vendor.example/",
            2 to "https://config.vendor.example/",
            3 to "https://api.vendor.example/"
        )
    }
}
