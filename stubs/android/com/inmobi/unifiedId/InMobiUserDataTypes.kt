// Stand-in for the InMobi SDK: hashed forms of one piece of user data (here the e-mail address).
package com.inmobi.unifiedId

class InMobiUserDataTypes private constructor(
	private val md5: String?,
	private val sha1: String?,
	private val sha256: String?
) {
	class Builder {
		private var md5: String? = null
		private var sha1: String? = null
		private var sha256: String? = null

		fun md5(value: String?) = apply { md5 = value }

		fun sha1(value: String?) = apply { sha1 = value }

		fun sha256(value: String?) = apply { sha256 = value }

		fun build() = InMobiUserDataTypes(md5, sha1, sha256)
	}
}
