package flipboard.gui

import android.content.Context
import flipboard.model.ConfigService
import res.R

/**
 * The texts of the like and share prompts, named after the service they go through.
 */
object ShareDialogs {
    /**
     * The message when a like (or an unlike) could not be sent.
     */
    @JvmStatic
    fun likeErrorMessage(context: Context, service: ConfigService?, newLike: Boolean): String =
        context.getString(if (newLike) R.string.like_error_format else R.string.unlike_error_format, serviceName(service))

    /** Asks the user to sign in to the service before liking. */
    @JvmStatic
    fun loginToLikeMessage(context: Context, service: ConfigService?): String = loginMessage(context, service)

    /** Asks the user to sign in to the service before sharing. */
    @JvmStatic
    fun loginToShareMessage(context: Context, service: ConfigService?): String = loginMessage(context, service)

    private fun loginMessage(context: Context, service: ConfigService?): String =
        context.getString(R.string.service_login_message, serviceName(service))

    private fun serviceName(service: ConfigService?): String = service?.displayName() ?: service?.id ?: ""
}
