// Stand-in for Google Play services' API client (Google Play services can't be had here).
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
