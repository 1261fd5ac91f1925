// Stand-in for the Branch SDK's error type (see Branch.kt).
package io.branch.referral

class BranchError(private val message: String, private val errorCode: Int) {
    fun getMessage(): String = message

    fun getErrorCode(): Int = errorCode

    override fun toString(): String = message

    companion object {
        const val ERR_BRANCH_NO_CONNECTIVITY = -113
    }
}
