package com.valdelix.baselibrary.model;

public class Country {
    private final String mId;

    /** @param id ISO 3166 country code */
    public Country(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
