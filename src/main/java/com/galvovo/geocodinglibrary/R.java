package com.galvovo.geocodinglibrary;

/**
 * Project: GeocodingLibrary
 * Package: com.galvovo.geocodinglibrary
 * Description: 资源访问类
 */
public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0b0044;
    }
}
