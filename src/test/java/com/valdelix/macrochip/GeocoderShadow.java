package com.valdelix.macrochip;

import android.location.*;

import org.robolectric.annotation.*;

import java.util.*;

/** A geocoder whose every instance answers with the country a test names. */
@Implements(Geocoder.class)
public class GeocoderShadow {
    public static String country;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> result = new ArrayList<>();
        if (country != null) {
            Address address = new Address(Locale.US);
            address.setCountryCode(country);
            result.add(address);
        }
        return result;
    }
}
