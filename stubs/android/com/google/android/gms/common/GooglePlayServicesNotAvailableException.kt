// Stand-in for Play services: thrown when Play services are not on the device.
package com.google.android.gms.common

class GooglePlayServicesNotAvailableException(errorCode: Int) :
	Exception("Google Play services are not available (connection result $errorCode)")
