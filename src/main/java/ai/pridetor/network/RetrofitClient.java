package ai.pridetor.network;

import ai.pridetor.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared Retrofit client. getInstance() builds a new one whenever Constants.getBaseUrl() no
 * longer matches the URL the current one was built with (SANDBOX or a base URL changed).
 */
public class RetrofitClient {
    public static RetrofitClient instance;
    public final String baseUrl;
    public final ApiServices apiServices;

    public RetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        this.apiServices = retrofit.create(ApiServices.class);
    }

    public static synchronized RetrofitClient getInstance() {
        String baseUrl = Constants.getBaseUrl();
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new RetrofitClient(baseUrl);
        }
        return instance;
    }

    public ApiServices apiServices() {
        return apiServices;
    }
}
