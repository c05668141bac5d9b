package com.galvovo.geocodinglibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.ReverseGeocodingUtils;

import java.util.Locale;

/**
 * Finds the phone's country from a location fix (the last known one, or the next one the
 * providers deliver) and reports it when it differs from the given code. Throws
 * SecurityException without the location permission.
 */
public class CountrySettingUtils {

    public interface DissimilarityListener {
        void onDissimilarity(String countryCode);
    }

    private final Context mContext;
    private final String mCountryCode;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Location mLocation;
    private boolean mDone;
    private DissimilarityListener mListener;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
            compare();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // needed below API 29 only
        }

        @Override
        public void onProviderEnabled(String provider) {
            // needed below API 29 only
        }

        @Override
        public void onProviderDisabled(String provider) {
            // needed below API 29 only
        }
    };

    private final Runnable mCompareRunnable = new Runnable() {
        @Override
        public void run() {
            compare();
        }
    };

    @SuppressLint("MissingPermission")
    public CountrySettingUtils(Context context, String countryCode) {
        mContext = context;
        mCountryCode = countryCode;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mLocation = new LocationUtils(context).getLastKnownLocation();
        for (String provider : mLocationManager.getProviders(false)) {
            mLocationManager.requestLocationUpdates(provider, 1000, 0, mLocationListener, Looper.getMainLooper());
        }
    }

    /** The comparison runs on the main thread once a listener is set and a fix is there. */
    public void setDissimilarityListener(DissimilarityListener listener) {
        mListener = listener;
        mHandler.post(mCompareRunnable);
    }

    private void compare() {
        if (mDone || mListener == null || mLocation == null) {
            return;
        }
        Country country = ReverseGeocodingUtils.getCountry(mContext, mLocation);
        if (country == null) {
            return;
        }
        mDone = true;
        mLocationManager.removeUpdates(mLocationListener);
        String code = country.getId().toLowerCase(Locale.US);
        if (!code.equals(mCountryCode)) {
            mListener.onDissimilarity(code);
        }
    }
}
