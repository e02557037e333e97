/*
 * Holds one fixed latitude/longitude pair and resolves it to address details with Android's
 * Geocoder. Every getter calls getGeocoderAddress afresh, so each one runs its own
 * reverse-geocoding lookup, and each returns null when no address comes back.
 */
package ai.pridetor.em;

import ai.pridetor.utils.PridetorLogger;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationEvent{
    /**
     * Both coordinates are final, so an instance always geocodes the same point.
     */
    public final double latitude;
    public final double longitude;

    public LocationEvent(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks for at most one address, with names in English. A latitude of exactly 0.0 skips the
     * lookup and returns null. An IOException is logged and also returns null.
     */
    public List<Address> getGeocoderAddress(Context context) {
        List<Address> addresses = null;
        if(latitude != 0.0){
            final Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                PridetorLogger.e("IOException during geocoding", e);
            }
        }
        return addresses;
    }

    public String getAddressLine(Context context) {
        final List<Address> addresses = getGeocoderAddress(context);
        // Only the first address is used; a null or empty list gives null.
        if (addresses != null && addresses.size() > 0) {
            final Address address = addresses.get(0);
            return address.getAddressLine(0);
        }
        return null;
    }

    public String getLocality(Context context) {
        final List<Address> addresses = getGeocoderAddress(context);
        if (addresses != null && addresses.size() > 0) {
            final Address address = addresses.get(0);
            return address.getLocality();
        }
        return null;
    }

    /**
     * The result can still be null when the matched address carries no postal code.
     */
    public String getPostalCode(Context context) {
        final List<Address> addresses = getGeocoderAddress(context);
        if (addresses != null && addresses.size() > 0) {
            final Address address = addresses.get(0);
            return address.getPostalCode();
        }
        return null;
    }

    public String getCountryName(Context context) {
        final List<Address> addresses = getGeocoderAddress(context);
        if (addresses != null && addresses.size() > 0) {
            final Address address = addresses.get(0);
            return address.getCountryName();
        }
        return null;
    }

    /**
     * Returns the same locality value as getLocality.
     */
    public String getCityName(Context context) {
        final List<Address> addresses = getGeocoderAddress(context);
        if (addresses != null && addresses.size() > 0) {
            final Address address = addresses.get(0);
            return address.getLocality();
        }
        return null;
    }

    /**
     * The admin area is the state or province level of the address.
     */
    public String getStateName(Context context) {
        final List<Address> addresses = getGeocoderAddress(context);
        if (addresses != null && addresses.size() > 0) {
            final Address address = addresses.get(0);
            return address.getAdminArea();
        }
        return null;
    }
}
