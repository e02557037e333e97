/*
 * Declares the three POST calls that Retrofit turns into requests. Each call sends a Gson
 * JsonObject body with the package name, secret key, timestamp and signature headers, and only the
 * events call adds a request token. Each path is also the text that AppSignature signs for it.
 */
package ai.pridetor.network;

import ai.pridetor.data.model.DeviceInfoResponse;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The server's endpoints, relative to Constants.getBaseUrl(). A null header value is left out
 * of the request.
 */
public interface ApiServices {

    /**
     * The Gson converter reads the reply into DeviceInfoResponse; this call and transaction send
     * no request token.
     */
    @POST("token")
    Call<DeviceInfoResponse> requestForToken(@Header("X-Package-Name") String packageName,
                                             @Header("X-Secret-Key") String secretKey,
                                             @Header("X-Timestamp") String timestamp,
                                             @Header("X-Signature") String signature,
                                             @Body JsonObject deviceInfo);

    /**
     * The only endpoint that sends X-Request-Token; its signature is computed over "user_events".
     */
    @POST("user_events")
    Call<JsonObject> logEvents(@Header("X-Package-Name") String packageName,
                               @Header("X-Secret-Key") String secretKey,
                               @Header("X-Request-Token") String token,
                               @Header("X-Timestamp") String timestamp,
                               @Header("X-Signature") String signature,
                               @Body JsonObject events);

    /**
     * Signed over "transaction"; the reply is kept as a raw JsonObject, as with logEvents.
     */
    @POST("transaction")
    Call<JsonObject> transaction(@Header("X-Package-Name") String packageName,
                                 @Header("X-Secret-Key") String secretKey,
                                 @Header("X-Timestamp") String timestamp,
                                 @Header("X-Signature") String signature,
                                 @Body JsonObject transaction);
}
