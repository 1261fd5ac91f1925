// Stand-in for the InMobi SDK: told when start-up is done; a null error means success.
package com.inmobi.sdk

fun interface SdkInitializationListener {
	fun onInitializationComplete(error: Error?)
}
