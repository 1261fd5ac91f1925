// Stand-in for the InMobi SDK: the user data pushed to the unified-id service.
package com.inmobi.unifiedId

class InMobiUserDataModel private constructor(private val emailId: InMobiUserDataTypes?) {
	class Builder {
		private var emailId: InMobiUserDataTypes? = null

		fun emailId(value: InMobiUserDataTypes?) = apply { emailId = value }

		fun build() = InMobiUserDataModel(emailId)
	}
}
