// Stand-in for the AMap search SDK (com.amap.api:search; the AMap search server can't be reached here): the result of an address-to-point lookup.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
