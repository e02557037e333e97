/*
 * Exposes three server calls to UI code by passing each JSON object straight to a
 * PridetorRepository built from the application. It returns the repository's LiveData, which is
 * observed for the response.
 */
package ai.pridetor.data;

import ai.pridetor.data.model.DeviceInfoResponse;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;

public class MainViewModel extends AndroidViewModel {

    public final PridetorRepository repository;

    public MainViewModel(@NonNull Application application) {
        super(application);
        // The repository is built from the application rather than an activity, so it lives as
        // long as the view model across configuration changes.
        repository = new PridetorRepository(application);
    }

    public MutableLiveData<DeviceInfoResponse> sendDeviceInformationToServer(JsonObject jsonObject) {
        return repository.sendDeviceInformationToServer(jsonObject);
    }

    public MutableLiveData<JsonObject> pushEvents(JsonObject jsonObject) {
        return repository.pushEvents(jsonObject);
    }

    public MutableLiveData<JsonObject> pushTransaction(JsonObject jsonObject) {
        return repository.pushTransaction(jsonObject);
    }

}
