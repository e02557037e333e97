/*
 * Sends device information, user events and transactions to a remote API through Retrofit, and
 * hands each result back through LiveData. Each method queues a task on a single-thread executor.
 * The task builds a millisecond timestamp, a signature from AppSignature over a fixed label, the
 * package name and Constants.SECRET_KEY, then enqueues the call asynchronously. The method returns
 * its LiveData at once, before any value arrives, and the callbacks post the result later. The
 * device-info call stores the returned token in SessionManager, and pushEvents reads it from
 * there. A 403 "Token Expired" reply to an event push calls Pridetor.reGenerateToken.
 */
package ai.pridetor.data;

import ai.pridetor.Pridetor;
import ai.pridetor.SessionManager;
import ai.pridetor.data.model.DeviceInfoResponse;
import ai.pridetor.df.AppInfo;
import ai.pridetor.network.RetrofitClient;
import ai.pridetor.utils.AppSignature;
import ai.pridetor.utils.Constants;
import ai.pridetor.utils.PridetorLogger;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Package-private, so only code in ai.pridetor.data can create or call it directly.
 */
class PridetorRepository {

    /**
     * Static and replaced by every constructor call, so all instances share whichever executor was
     * created last. Its tasks run one at a time in submission order, but each task only enqueues a
     * Retrofit call, so responses can come back in any order.
     */
    public static ExecutorService executor;
    /**
     * Used to look up the package name and the SessionManager instance inside the background
     * tasks.
     */
    public final Application application;

    public PridetorRepository(Application application) {
        executor = Executors.newSingleThreadExecutor();
        this.application = application;

    }

    /**
     * Every callback path of sendDeviceInformationToServer posts here, including the synthetic
     * status-500 fallbacks, so observers get one value per completed request. If several posts
     * land before the main thread handles them, postValue delivers only the last.
     */
    public final MutableLiveData<DeviceInfoResponse> deviceInfoLiveData = new MutableLiveData<>();
    /**
     * Shared by pushEvents and pushTransaction, so an observer can tell which call produced a
     * value only by its content.
     */
    public final MutableLiveData<JsonObject> eventLiveData = new MutableLiveData<>();

    /**
     * Requests an auth token by sending the device JSON, and saves the returned token for later
     * event pushes. The returned LiveData is the shared field, so repeated calls return the same
     * object.
     */
    public MutableLiveData<DeviceInfoResponse> sendDeviceInformationToServer(JsonObject deviceInfo) {

        PridetorLogger.d("Device Info Request JSON >> " + deviceInfo.toString());

        executor.execute(() -> {
            // Milliseconds since the epoch as a decimal string, computed when the task runs rather
            // than when the method was called.
            String timestamp = String.valueOf(System.currentTimeMillis());
            // Each endpoint signs its own label ("token", "user_events", "transaction"), so a new
            // endpoint needs the label its server side expects.
            String signature = AppSignature.generateSignature("token");
            String packageName = AppInfo.getPackageName(application);
            String secretKey = Constants.SECRET_KEY;

            PridetorLogger.d("Sandbox Mode >> " + Constants.SANDBOX);
            PridetorLogger.d("Timestamp >> " + timestamp);
            PridetorLogger.d("Signature >> " + signature);


            // Arguments are passed positionally and must match the parameter order declared in the
            // API service interface.
            RetrofitClient.getInstance().apiServices().requestForToken(
                    packageName,
                    secretKey,
                    timestamp,
                    signature,
                    deviceInfo
            ).enqueue(new Callback<DeviceInfoResponse>() {
                @Override
                public void onResponse(@NonNull Call<DeviceInfoResponse> call, @NonNull Response<DeviceInfoResponse> response) {
                    try {
                        // Retrofit leaves body() null for non-2xx HTTP responses, so HTTP errors
                        // end up in the fallback branch below.
                        if (response.body() != null) {
                            String requestUrl = call.request().url().toString();
                            PridetorLogger.d("Token Request URL >> " + requestUrl);

                            DeviceInfoResponse deviceInfoResponse = response.body();
                            String json = new Gson().toJson(deviceInfoResponse);
                            PridetorLogger.d("Token API Response >> " + json);

                            // A status field inside the JSON body, separate from the HTTP response
                            // code.
                            int responseStatusCode = deviceInfoResponse.getStatus();

                            // The token is stored only for body status 200 with data present. The
                            // response is posted in every case, so observers must check getStatus
                            // themselves.
                            if (responseStatusCode == 200 && deviceInfoResponse.getData() != null) {
                                String astk = deviceInfoResponse.getData().getAstk();

                                // An empty or null token is not stored, so any token saved earlier
                                // stays in SessionManager.
                                if (astk != null && !astk.isEmpty()) {
                                    SessionManager.getInstance(application).setUserToken(astk);
                                } else {
                                    PridetorLogger.w("Auth token is null or empty");
                                }
                            } else {
                                PridetorLogger.w("Device Info API Error >> " + deviceInfoResponse.getMessage());
                            }

                            deviceInfoLiveData.postValue(deviceInfoResponse);
                        } else {
                            PridetorLogger.e("Device Info Response body is null");
                            // Gives observers a uniform status of 500 for an empty body instead of
                            // a null value.
                            DeviceInfoResponse fallback = new DeviceInfoResponse();
                            fallback.setStatus(500);
                            fallback.setMessage("Empty response from server.");
                            fallback.setData(null);
                            deviceInfoLiveData.postValue(fallback);
                        }
                    } catch (Exception e) {
                        // Covers failures in Gson serialization, token storage or the getters, and
                        // still posts a fallback so observers are not left without a result.
                        PridetorLogger.e("Exception while parsing Device Info Response >> " + e.getMessage());
                        DeviceInfoResponse fallback = new DeviceInfoResponse();
                        fallback.setStatus(500);
                        fallback.setMessage("Parsing exception occurred.");
                        fallback.setData(null);
                        deviceInfoLiveData.postValue(fallback);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<DeviceInfoResponse> call, @NonNull Throwable t) {
                    // Reached on network errors, and when the response cannot be converted into
                    // DeviceInfoResponse.
                    PridetorLogger.e("Device Info Request Failed >> " + t.getMessage());
                    DeviceInfoResponse fallback = new DeviceInfoResponse();
                    fallback.setStatus(500);
                    fallback.setMessage("Request failed: " + t.getMessage());
                    fallback.setData(null);
                    deviceInfoLiveData.postValue(fallback);
                }
            });
        });

        return deviceInfoLiveData;
    }

    /**
     * Sends a batch of user events authenticated with the stored token. Its result goes to
     * eventLiveData, which pushTransaction also uses.
     */
    public MutableLiveData<JsonObject> pushEvents(JsonObject eventsObject) {
        PridetorLogger.d("Event Request >> " + eventsObject.toString());

        executor.execute(() -> {
            String timestamp = String.valueOf(System.currentTimeMillis());
            String signature = AppSignature.generateSignature("user_events");
            String packageName = AppInfo.getPackageName(application);
            String secretKey = Constants.SECRET_KEY;
            // Read when the task runs. A token from an earlier device-info request is used only if
            // that request's callback has already stored it, because the executor does not wait
            // for callbacks.
            String token = SessionManager.getInstance(application).getUserToken();

            PridetorLogger.d("Sandbox Mode >> " + Constants.SANDBOX);
            PridetorLogger.d("Timestamp >> " + timestamp);
            PridetorLogger.d("Signature >> " + signature);

            RetrofitClient.getInstance().apiServices().logEvents(
                    packageName,
                    secretKey,
                    token,
                    timestamp,
                    signature,
                    eventsObject
            ).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    if (response.body() != null) {
                        String requestUrl = call.request().url().toString();
                        PridetorLogger.d("Event Request URL >> " + requestUrl);
                        PridetorLogger.d("Event Response >> " + response.body());

                        try {
                            // Re-serializes the Gson tree into an org.json object so that optInt
                            // and optString can be used. They return 0 and "" for missing keys, so
                            // a body without a status falls through to the default case.
                            JSONObject json = new JSONObject(new Gson().toJson(response.body()));
                            int responseStatusCode = json.optInt("status");
                            String message = json.optString("message");

                            switch (responseStatusCode) {
                                case 200:
                                    PridetorLogger.d("Event Logged Successfully >> " + message);
                                    break;
                                case 403:
                                    // Only this exact message, in any letter case, triggers token
                                    // regeneration. Other 403 replies are just logged, and this
                                    // event batch is not resent here.
                                    if ("Token Expired".equalsIgnoreCase(message)) {
                                        PridetorLogger.w("Token Expired >> Triggering token regeneration...");
                                        Pridetor.reGenerateToken();
                                    } else {
                                        PridetorLogger.w("Access Denied >> " + message);
                                    }
                                    break;
                                default:
                                    PridetorLogger.w("Unhandled Response >> Status: " + responseStatusCode + " | Message: " + message);
                                    break;
                            }

                            // Posted for every parsed status, including errors. If parsing throws,
                            // nothing is posted for this request.
                            eventLiveData.postValue(response.body());
                        } catch (Exception e) {
                            PridetorLogger.e("Exception While Parsing Response >> " + e.getMessage());
                        }

                    } else {
                        PridetorLogger.e("Empty Response Body >> Code: " + response.code());
                        JsonObject errorResponse = new JsonObject();
                        // The status is stored as a string property, unlike the numeric status the
                        // server body is read with above.
                        errorResponse.addProperty("status", "500");
                        errorResponse.addProperty("message", "Empty response body from server");
                        eventLiveData.postValue(errorResponse);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    PridetorLogger.e("Events Logged Failed >> " + t.getMessage());
                    JsonObject errorResponse = new JsonObject();
                    errorResponse.addProperty("status", "500");
                    errorResponse.addProperty("message", "Events logged failed");
                    eventLiveData.postValue(errorResponse);
                }
            });
        });

        return eventLiveData;
    }

    /**
     * Sends a transaction for evaluation. Unlike pushEvents it passes no user token, and it posts
     * its result to eventLiveData.
     */
    public MutableLiveData<JsonObject> pushTransaction(JsonObject transactionObject) {
        PridetorLogger.d("Transaction Request >> " + transactionObject);

        executor.execute(() -> {
            String timestamp = String.valueOf(System.currentTimeMillis());
            String signature = AppSignature.generateSignature("transaction");
            String packageName = AppInfo.getPackageName(application);
            String secretKey = Constants.SECRET_KEY;

            RetrofitClient.getInstance().apiServices().transaction(
                    packageName,
                    secretKey,
                    timestamp,
                    signature,
                    transactionObject
            ).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    if (response.body() != null) {
                        PridetorLogger.d("Transaction Response >> " + response.body());

                        try {
                            JSONObject json = new JSONObject(new Gson().toJson(response.body()));
                            // Here status is a word such as "allow" or "challenge", not a numeric
                            // code.
                            String status = json.optString("status");
                            String severity = json.optString("severity");
                            String messageText = json.optString("message");

                            if ("allow".equalsIgnoreCase(status)) {
                                PridetorLogger.d("Success Message >> " + messageText);
                            } else if ("challenge".equalsIgnoreCase(status)) {
                                PridetorLogger.d("Challenge Triggered >> Severity: " + severity);

                                // A missing severity reads as "", matches no case and adds no log
                                // line beyond the challenge message.
                                switch (severity.toLowerCase()) {
                                    case "low":
                                        PridetorLogger.i("Low severity, minimal action required.");
                                        break;
                                    case "medium":
                                        PridetorLogger.i("Medium severity challenge.");
                                        break;
                                    case "high":
                                        PridetorLogger.w("HIGH severity challenge detected! Show warning or take action.");
                                        break;
                                }
                            } else {
                                PridetorLogger.d("Other Status >> " + status + " | Message: " + messageText);
                            }

                            json.optJSONObject("device");
                            // Posted for every status, so observers of eventLiveData receive
                            // transaction replies mixed with event replies.
                            eventLiveData.postValue(response.body());

                        } catch (Exception e) {
                            PridetorLogger.e("Exception Occurred While Parsing >> " + e.getMessage());
                        }

                    } else {
                        // Unlike the other two methods, a null body posts nothing, so observers
                        // get no value for this request.
                        PridetorLogger.d("Error Message >> Response body is null");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    // A failure is only logged and nothing is posted to the LiveData.
                    PridetorLogger.e("Transaction Request Failed >> " + t.getMessage());
                }
            });
        });

        return eventLiveData;
    }

}
