// Stand-in for the Baidu map SDK's ReverseGeoCodeResult. Nothing asks the stand-in geocoder for a reverse lookup,
// so none is ever made; the type exists for OnGetGeoCoderResultListener.onGetReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
}
