// Stand-in for the Play services tasks API: the result of an asynchronous call. The stand-ins
// that return one have their result at once; listeners are called on the main thread.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<TResult> internal constructor(val result: TResult) {
	fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
		Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
		return this
	}
}
