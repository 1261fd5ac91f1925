// Stand-in for the InMobi SDK: the answer to a unified-id fetch (ids as JSON, or an error).
package com.inmobi.unifiedId

import org.json.JSONObject

fun interface InMobiUnifiedIdInterface {
	fun onFetchCompleted(response: JSONObject?, error: Error?)
}
