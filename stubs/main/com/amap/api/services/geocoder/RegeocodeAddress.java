/*
 * Stand-in for AMap's search SDK (com.amap.api.services.geocoder): the address found for a point. There
 * is no street data here, so the formatted address is the point's "lat,lng".
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
