// Stand-in for the InMobi SDK: thrown by calls that need InMobiSdk.init first.
package com.inmobi.ads.exceptions

class SdkNotInitializedException(message: String) : Exception(message)
