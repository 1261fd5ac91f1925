// Stand-in for the Play services tasks API: told when a Task completes.
package com.google.android.gms.tasks

fun interface OnCompleteListener<TResult> {
	fun onComplete(task: Task<TResult>)
}
