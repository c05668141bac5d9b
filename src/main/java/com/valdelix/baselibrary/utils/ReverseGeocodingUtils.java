/*
 * Turns a location into a Country through Android's Geocoder, asking for one address in the
 * default locale and using that address's country code.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.valdelix.baselibrary.model.Country;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ReverseGeocodingUtils {

    /** The country of the location, or null when the geocoder does not know it. */
    public static Country getCountry(Context context, Location location) {
        try {
            // getFromLocation may block on the network and throws IOException when the service
            // fails; that is logged and gives null.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // An empty result or an address without a country code also gives null.
            if (addresses != null && !addresses.isEmpty()
                    && !ObjectUtils.isEmpty(addresses.get(0).getCountryCode())) {
                return new Country(addresses.get(0).getCountryCode());
            }
        } catch (IOException e) {
            LogUtils.e(e);
        }
        return null;
    }
}
