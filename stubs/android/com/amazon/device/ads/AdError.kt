// Stand-in for the Amazon ads (DTB / TAM) SDK: why a bid request failed (here always no fill).
package com.amazon.device.ads

class AdError(val code: ErrorCode, val message: String) {
	enum class ErrorCode {
		NO_FILL
	}
}
