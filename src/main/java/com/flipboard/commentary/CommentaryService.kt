package com.flipboard.commentary

import flipboard.model.Commentary
import flipboard.model.CommentaryResult
import flipboard.model.FlapObjectResult
import flipboard.model.flapresponse.FlipboardBaseResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The server calls of the commentary sheet. "{uid}" is filled in with the user's id by the app's
 * HTTP client, as in the app's other server interfaces.
 */
interface CommentaryService {

    /** The comments, likes and flips of the item. */
    @GET("v1/social/comments/{uid}")
    suspend fun getComments(@Query("oid") itemId: String): CommentaryResult<Commentary>

    /**
     * Posts a comment on the item, a reply when parent names a comment. The server refuses a
     * comment it takes for hurtful unless force is set.
     */
    @FormUrlEncoded
    @POST("v1/social/reply/{uid}")
    suspend fun reply(
        @Field("oid") itemId: String,
        @Field("text") text: String,
        @Field("link") links: List<String>,
        @Field("parent") parent: String?,
        @Query("force") force: Boolean,
    ): FlapObjectResult<Map<String, Any>>

    /** Deletes the user's own comment from the item. */
    @FormUrlEncoded
    @POST("v1/social/replyRemove/{uid}")
    suspend fun removeReply(
        @Field("oid") itemId: String,
        @Field("target") commentId: String,
    ): FlapObjectResult<Map<String, Any>>

    /** Reports a comment and its author. */
    @GET("v1/social/flagItem/{uid}")
    suspend fun flagComment(
        @Query("oid") itemId: String,
        @Query("type") type: String,
        @Query("commentid") commentId: String,
        @Query("fuid") authorId: String?,
    ): FlipboardBaseResponse

    /** Blocks the users of a service: their comments no longer reach the user. */
    @GET("v1/social/block/{uid}")
    suspend fun blockUsers(
        @Query("serviceUserid") userIds: List<String>,
        @Query("service") service: String,
    ): FlipboardBaseResponse
}
