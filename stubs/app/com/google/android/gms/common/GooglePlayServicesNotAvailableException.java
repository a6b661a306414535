/* Stand-in for Google Play services: thrown when the services are missing on the device. */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
