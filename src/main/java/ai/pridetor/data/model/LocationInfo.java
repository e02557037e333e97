/*
 * Builds one location event whose uid comes from Pridetor.getUID() at construction, with the
 * coordinates and place names stored as the strings given.
 */
package ai.pridetor.data.model;

import ai.pridetor.Pridetor;

/**
 * A location ("location") with the geocoded place names, for the current Pridetor.getUID().
 */
public class LocationInfo extends Event {
    public final String lat;
    public final String lng;
    public final String city;
    public final String state;
    public final String country;
    public final String addressLine;
    public final String postalCode;

    public LocationInfo(String lat, String lng, String city, String state, String country,
                        String addressLine, String postalCode) {
        // The uid is read when the event is created, so a later uid change leaves events already
        // built unchanged.
        super("location", Pridetor.getUID());
        this.lat = lat;
        this.lng = lng;
        this.city = city;
        this.state = state;
        this.country = country;
        this.addressLine = addressLine;
        this.postalCode = postalCode;
    }
}
