// Stand-in for Play services: thrown when Play services need an update or repair. The other
// stand-ins answer as a device without Play services, so none throws this.
package com.google.android.gms.common

class GooglePlayServicesRepairableException(message: String?) : Exception(message)
