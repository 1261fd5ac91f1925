// Stand-in for the Amazon ads (DTB / TAM) SDK: an ad size with its slot id.
package com.amazon.device.ads

class DTBAdSize(val width: Int, val height: Int, val slotUUID: String)
