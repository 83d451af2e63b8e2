// Stand-in for Google Play services' Api: names an API a GoogleApiClient is built with. Carries nothing.
package com.google.android.gms.common.api;

public final class Api {
}
