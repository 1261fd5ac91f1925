/*
 * Declares the Retrofit HTTP endpoints of the service API; each method maps to one request built
 * from its annotations, which supply the path, query, form fields, headers, parts or body. Most
 * paths are relative and contain a {uid} segment that no parameter here fills. Most methods return
 * an RxJava Observable that emits the converted reply. Those typed Response<...> emit the raw HTTP
 * response for any status, and fetchStaticFile returns a Call that the caller runs itself. Null
 * query, field and header arguments are left out of the request, while primitive ones are always
 * sent.
 */
package flipboard.service;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import flipboard.createMagazine.CreateMagazineResponse;
import flipboard.model.AdReportingBodyFlapWrapper;
import flipboard.model.BoardsResponse;
import flipboard.model.CommentaryResult;
import flipboard.model.CommunityListResult;
import flipboard.model.ConfigContentGuide;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemStream;
import flipboard.model.FlapObjectResult;
import flipboard.model.LengthenURLResponse;
import flipboard.model.ListStoryboardsResponse;
import flipboard.model.MagazineListResult;
import flipboard.model.MentionLink;
import flipboard.model.MyListResult;
import flipboard.model.SearchResultStream;
import flipboard.model.UserCommsResponse;
import flipboard.model.UserInfo;
import flipboard.model.UserListResult;
import flipboard.model.UserState;
import flipboard.model.flapresponse.AdReportResponse;
import flipboard.model.flapresponse.AddFavoritesResponse;
import flipboard.model.flapresponse.BlockedUsersResponse;
import flipboard.model.flapresponse.CheckEmailResponse;
import flipboard.model.flapresponse.CheckUsernameResponse;
import flipboard.model.flapresponse.ContentGuideResponse;
import flipboard.model.flapresponse.ContributorsResponse;
import flipboard.model.flapresponse.CustomizeBoardResponse;
import flipboard.model.flapresponse.FavoritesResponse;
import flipboard.model.flapresponse.FlipboardBaseResponse;
import flipboard.model.flapresponse.NearbyLocationResponse;
import flipboard.model.flapresponse.RecommendedBoards;
import flipboard.model.flapresponse.ShortenSectionResponse;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.model.flapresponse.UnreadNotificationsResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.Call;
import retrofit2.Response;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FlapApi {

    /**
     * The states and refreshFlipboard options are constant in the path; revisions is an int, so it
     * is sent even when it is zero.
     */
    @GET("v1/flipboard/userInfo/{uid}?states=user&refreshFlipboard=true")
    Observable<UserInfo> getUserInfo(@Query("revisions") int revision);

    /**
     * revision is boxed, so passing null drops it from the query instead of sending a number.
     */
    @GET("v1/social/getState/{uid}?type=user")
    Observable<UserState> getUserState(@Query("revision") Integer revision);

    /**
     * The leading slash makes this path absolute, so it resolves against the base URL's host root
     * and discards any path in the base URL; it also has no {uid} segment.
     */
    @GET("/v1/users/edu")
    Observable<UserCommsResponse> getEduUsers();

    /**
     * All five fields are posted together; null strings are omitted from the form, while
     * generateUsername is always sent as true or false.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/updateAccountProfile/{uid}")
    Observable<UserInfo> updateAccountDetails(@Field("realName") String realName, @Field("image") String image, @Field("description") String description, @Field("username") String username, @Field("generateUsername") boolean generateUsername);

    @GET("v1/social/block/{uid}")
    Observable<FlapObjectResult> blockUsers(@Query("serviceUserid") List<String> userIdentifiers, @Query("service") String service);

    @GET("v1/social/unblock/{uid}")
    Observable<FlapObjectResult> unblockUsers(@Query("serviceUserid") List<String> userIdentifiers, @Query("service") String service);

    @GET("v1/social/follow/{uid}")
    Observable<FlapObjectResult> followUser(@Query("serviceUserid") List<String> serviceUserId, @Query("service") String service, @Query("username") String username);

    @GET("v1/social/unfollow/{uid}")
    Observable<FlapObjectResult> unfollowUser(@Query("serviceUserid") List<String> serviceUserId, @Query("service") String service, @Query("username") String username);

    @GET("v1/flipboard/checkUsername/{uid}")
    Observable<CheckUsernameResponse> checkUsername(@Query("username") String username);

    @FormUrlEncoded
    @POST("v1/flipboard/updateAccount/{uid}")
    Observable<UserInfo> updateAccountCredentials(@Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("v1/flipboard/updateAccountProfile/{uid}")
    Observable<UserInfo> updateAccountPrivacy(@Field("privateProfile") boolean privateProfile);

    /**
     * A form POST that also carries force in the query string; each MentionLink becomes its own
     * link field, turned into text by the string converter (toString by default).
     */
    @FormUrlEncoded
    @POST("v1/social/reply/{uid}")
    Observable<FlapObjectResult<Map<String, Object>>> replyToComment(@Field("oid") String commentId, @Field("text") String comment, @Field("link") List<MentionLink> mentions, @Field("parent") String parent, @Query("force") boolean force);

    @FormUrlEncoded
    @POST("v1/social/shortenURL/{uid}")
    Observable<ShortenURLResponse> shortenUrl(@Field("url") String url, @Field("oid") String oid);

    /**
     * target and link repeat once per list element; a null list or a null element is skipped
     * rather than sent empty.
     */
    @FormUrlEncoded
    @POST("v1/social/compose/{uid}")
    Observable<FlapObjectResult<String>> composePost(@Field("message") String message, @Field("service") String service, @Field("url") String url, @Field("sectionid") String sectionId, @Field("target") List<String> targetsList, @Field("link") List<MentionLink> mentions);

    @FormUrlEncoded
    @POST("v1/social/bookmark/{uid}")
    Observable<FlapObjectResult<Object>> addBookmark(@Field("oid") String itemIdentifier, @Field("userid") String userIdentifier);

    /**
     * Removal uses DELETE and passes the same two values that addBookmark posts, here as query
     * parameters.
     */
    @DELETE("v1/social/bookmark/{uid}")
    Observable<FlapObjectResult<Object>> removeBookmark(@Query("oid") String itemIdentifier, @Query("userid") String userIdentifier);

    /**
     * addCarouselFavorites and addCarouselFavorite post to the same endpoint: the plural sends a
     * repeated sections field, and the singular sends one sectionId with its title and imageURL.
     * version always goes in the query.
     */
    @FormUrlEncoded
    @POST("v1/userstate/addCarouselFavorites/{uid}")
    Observable<AddFavoritesResponse> addCarouselFavorites(@Query("version") int version, @Field("sections") List<String> sections);

    @FormUrlEncoded
    @POST("v1/userstate/addCarouselFavorites/{uid}")
    Observable<AddFavoritesResponse> addCarouselFavorite(@Query("version") int version, @Field("sectionId") String sectionId, @Field("title") String title, @Field("imageURL") String imageURL);

    @GET("v1/userstate/getCarouselFavorites/{uid}")
    Observable<FavoritesResponse> getCarouselFavorites(@Query("version") int version, @Query("localTime") long localTime);

    /**
     * Both opt-out calls share one endpoint and differ only in the field name, addSections or
     * removeSections; an empty Iterable posts a form with no fields.
     */
    @FormUrlEncoded
    @POST("v1/userstate/optoutCarouselFavorite/{uid}")
    Observable<FavoritesResponse> optOutAddedCarouselSections(@Field("addSections") Iterable<String> userAddedSections);

    @FormUrlEncoded
    @POST("v1/userstate/optoutCarouselFavorite/{uid}")
    Observable<FavoritesResponse> optOutCarouselFavorites(@Field("removeSections") Iterable<String> defaultSections);

    @FormUrlEncoded
    @POST("v1/userstate/moveCarouselFavorite/{uid}")
    Observable<FlapObjectResult> moveCarouselFavorite(@Query("version") int version, @Field("fromIndex") int startIndex, @Field("toIndex") int endIndex);

    @FormUrlEncoded
    @POST("v1/userstate/removeCarouselFavorites/{uid}")
    Observable<FlapObjectResult> removeCarouselFavorites(@Query("version") int version, @Field("sections") List<String> sections);

    @GET("v1/social/registerNotification/{uid}")
    Observable<FlapObjectResult> registerNotification(@Query("registrationId") String registrationId);

    @GET("v1/social/unregisterNotification/{uid}")
    Observable<FlapObjectResult> unregisterNotification(@Query("userid") String userIdentifier, @Query("registrationId") String registrationId);

    /**
     * pageKey=local is constant; latitude and longitude are doubles written as Java's default
     * number text, e.g. 40.5 and -73.25.
     */
    @GET("v1/social/getMyFlipboardLists/{uid}?pageKey=local")
    Observable<NearbyLocationResponse> getLocalFlipboardLists(@Query("lat") double latitude, @Query("lon") double longitude);

    @GET("v1/social/getMyThanksLists/{uid}")
    Observable<MyListResult> getMyThanksLists(@Query("pageKey") String pageKey);


    @GET("v1/curator/magazineContributors/{uid}")
    Observable<ContributorsResponse> getMagazineContributors(@Query("sectionid") String sectionId);

    @GET("v1/social/blocks/{uid}")
    Observable<BlockedUsersResponse> getBlockedUsers(@Query("service") String service);

    @FormUrlEncoded
    @POST("v1/social/shortenSection/{uid}")
    Observable<ShortenSectionResponse> shortenSection(@Field("sectionid") String sectionId, @Field("title") String title, @Field("imageURL") String imageURL, @Field("createAction") String createAction, @Field("event_data.rootTopic") String rootTopic);

    /**
     * The four static key parameters pair by position with the four value parameters, which are
     * appended after them in declaration order:
     * key=magazineVisibility&key=title&key=description&key=magazineContributorsCanInviteOthers&target=s&value=v&value=T&value=D&value=true.
     * A null string value is dropped, so all three strings must be non-null to keep each value
     * under its key.
     */
    @GET("v1/curator/editMagazine/{uid}?key=magazineVisibility&key=title&key=description&key=magazineContributorsCanInviteOthers")
    Observable<FlipboardBaseResponse> editMagazineSettings(@Query("target") String sectionId, @Query("value") String visibility, @Query("value") String title, @Query("value") String description, @Query("value") boolean contributorsCanInviteOthers);

    @GET("v1/curator/editMagazine/{uid}?key=magazinePinnedItem")
    Observable<FlipboardBaseResponse> pinMagazineItem(@Query("target") String sectionId, @Query("value") String itemId);

    @FormUrlEncoded
    @POST("v1/curator/createMagazine/{uid}")
    Observable<CreateMagazineResponse> createMagazine(@Field("title") String title, @Field("description") String description, @Field("magazineVisibility") String visibility);

    /**
     * updateBoard is reached through several GET methods that differ only in the query parameters
     * they set. version is always sent, and null lists or strings leave their parameters out.
     */
    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoardSections(@Query("boardId") String boardId, @Query("addSection") List<String> sectionsToAdd, @Query("removeSection") List<String> sectionsToRemove, @Query("version") int version);

    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoardDetails(@Query("boardId") String boardId, @Query("title") String title, @Query("description") String description, @Query("version") int version);

    @GET("v1/flipboard/customizeBoard/{uid}")
    Observable<CustomizeBoardResponse> customizeBoard(@Query("topicId") String topicId);

    @FormUrlEncoded
    @POST("v1/flipboard/login/{uid}")
    Observable<UserInfo> login(@Field("username") String username, @Field("password") String password, @Field("forgetCurrentAccount") Boolean forgetCurrentAccount);

    /**
     * A bodiless POST, for which Retrofit sends an empty request body; the Object result is
     * whatever the converter builds from the reply.
     */
    @POST("v1/flipboard/logout/{uid}")
    Observable<Object> logout();

    @GET("v1/social/vote/{uid}")
    Observable<FlapObjectResult> voteItem(@Query("oid") String itemIdentifier, @Query("vote") String vote);

    @POST("v1/social/like/{uid}")
    Observable<FlapObjectResult> likeItem(@Query("oid") String itemIdentifier);

    @POST("v1/social/unlike/{uid}")
    Observable<FlapObjectResult> unlikeItem(@Query("oid") String itemIdentifier);

    /**
     * nostream=1 and flushCache=1 stay in the URL, and the reply is converted into one
     * FeedItemStream, unlike the streaming updateFeed overloads.
     */
    @POST("v1/users/updateFeed/{uid}?nostream=1&flushCache=1")
    Observable<FeedItemStream> refreshFeed(@Query("sections") String sections);

    @Streaming
    @POST("v1/users/updateFeed/{uid}")
    Observable<ResponseBody> updateFeed(@Query("sections") String sections, @Query("wasAutoRefresh") boolean wasAutoRefresh, @Query("limit") int limit, @Query("coverSections") String coverSections, @Query("ngl") boolean ngl, @QueryMap Map<String, Object> params, @Body RequestBody body);

    @Streaming
    @POST("v1/users/updateFeed/{uid}")
    Observable<ResponseBody> updateFeed(@Query("sections") String sections, @Query("limit") int limit, @Query(encoded = true, value = "pageKey") String pageKey, @Query("ngl") boolean ngl);

    @GET("v1/users/updateFeed/{uid}")
    Observable<ResponseBody> getUpdatedFeed(@Query("sections") String sids);

    @GET("v1/flipboard/checkEmail/{uid}")
    Observable<CheckEmailResponse> checkEmail(@Query("email") String email);

    @FormUrlEncoded
    @POST("v1/flipboard/connect/{uid}")
    Observable<UserInfo> connectAccount(@Field("email") String emailAddress, @Field("realName") String displayName, @Field("password") String password, @Field("image") String imageURL, @Field("from") String service, @Header("SL-Token") String token);

    /**
     * boardIds is a single string, so any set of ids must already be combined into that one value;
     * getAllBoards calls the same path without the parameter.
     */
    @GET("v1/flipboard/boards/{uid}")
    Observable<BoardsResponse> getBoardsByIds(@Query("boardIds") String boardIds);

    @GET("v1/flipboard/boards/{uid}")
    Observable<BoardsResponse> getAllBoards();

    @GET("v1/flipboard/negativePreferences/{uid}")
    Observable<FlapObjectResult> sendNegativePreference(@Query("type") String type, @Query("entity") String entity, @Query("context") String context, @Query("ts") long dateTimestamp, @Query("undo") boolean undo);

    /**
     * connectWithSsoToken and loginWithSsoToken post the same four fields to different endpoints;
     * loginWithToken sends only the first three.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/connectWithSSOWithToken/{uid}")
    Observable<UserInfo> connectWithSsoToken(@Field("service") String service, @Field("access_token") String token, @Field("tokenType") String tokenType, @Field("api_server_url") String apiServerUrlBase);

    @FormUrlEncoded
    @POST("v1/flipboard/loginWithSSOWithToken/{uid}")
    Observable<UserInfo> loginWithSsoToken(@Field("service") String service, @Field("access_token") String token, @Field("tokenType") String tokenType, @Field("api_server_url") String apiServerUrlBase);

    @GET("v1/social/comments/{uid}")
    Observable<CommentaryResult<FeedItem>> getComments(@Query("oid") String itemIdentifier);

    @GET("v1/social/activity/{uid}")
    Observable<CommentaryResult<FeedItem>> getActivity(@Query("oid") List<String> commentIds);

    @FormUrlEncoded
    @POST("v1/flipboard/updateEmail/{uid}")
    Observable<FlapObjectResult<String>> updateEmail(@Field("email") String email);

    @FormUrlEncoded
    @POST("v1/flipboard/loginWithToken/{uid}")
    Observable<UserInfo> loginWithToken(@Field("service") String service, @Field("access_token") String token, @Field("tokenType") String tokenType);

    @FormUrlEncoded
    @POST("v1/flipboard/changePassword/{uid}")
    Observable<FlipboardBaseResponse> changePassword(@Field("password") String password, @Field("newPassword") String newPassword);

    @GET("v1/social/share/{uid}")
    Observable<FlapObjectResult<Object>> getShareInfo(@Query("oid") String itemIdentifier);

    @GET("v1/flipboard/recommendBoards/{uid}?injectLocal=true")
    Observable<RecommendedBoards> getRecommendedBoards();

    @FormUrlEncoded
    @POST("v1/flipboard/createBoard/{uid}")
    Observable<BoardsResponse> createBoardWithSections(@Field("title") String title, @Field("description") String description, @Field("addSection") List<String> sections);

    /**
     * Both typed section searches keep categories=medium2 and nostream=true; a null aggregate
     * count or see-more URL is dropped from the query.
     */
    @GET("v1/social/sectionSearch/{uid}?categories=medium2&nostream=true")
    Observable<SearchResultStream> searchSectionsAggregate(@Query("q") String title, @Query("aggregate_result_count") Integer aggregateResultCount);

    @GET("v1/social/sectionSearch/{uid}?categories=medium2&nostream=true")
    Observable<SearchResultStream> searchSections(@Query("q") String title, @Query("see_more") String seeMoreUrl);

    @GET("v1/social/sectionSearch/{uid}?categories=medium2")
    Observable<ResponseBody> searchSectionsMedium(@Query("q") String title, @Query("see_more") String seeMoreUrl);

    @GET("v1/social/sectionSearch/{uid}")
    Observable<ResponseBody> searchSectionsSimple(@Query("q") String title);

    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> removeSectionFromBoard(@Query("boardId") String boardId, @Query("removeSection") String sectionId, @Query("version") int version);

    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> addSectionToBoard(@Query("boardId") String boardId, @Query("addSection") String sectionId, @Query("version") int version);

    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoardRemovalsAndExclusions(@Query("boardId") String boardId, @Query("removeSection") List<String> sectionsToRemove, @Query("addExclusion") List<String> exclusions, @Query("version") int version);

    @GET("v1/flipboard/deleteBoards/{uid}")
    Observable<FlipboardBaseResponse> deleteBoards(@Query("boardId") List<String> boardIds);

    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> addMagazinesToBoard(@Query("boardId") String boardId, @Query("addMagazines") List<String> magazines, @Query("version") int version);

    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> addBoardExclusion(@Query("boardId") String boardId, @Query("addExclusion") String exclusion, @Query("version") int version);

    /**
     * Adds and removes exclusions in one call; ranking is a plain string that is dropped when
     * null.
     */
    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoardExclusions(@Query("boardId") String boardId, @Query("addExclusion") List<String> exclusions, @Query("removeExclusion") List<String> exclusionsToRemove, @Query("ranking") String rankingCriteria, @Query("version") int version);

    /**
     * Unlike the form-posted createBoardWithSections, this creation is a GET with title, rootTopic
     * and sections in the query.
     */
    @GET("v1/flipboard/createBoard/{uid}")
    Observable<BoardsResponse> createBoardWithRoot(@Query("title") String title, @Query("rootTopic") String rootTopic, @Query("addSection") List<String> sections);

    @GET("v1/community/join/{uid}")
    Observable<CommunityListResult> joinCommunity(@Query("target") String target);

    @GET("v1/community/unjoin/{uid}")
    Observable<CommunityListResult> leaveCommunity(@Query("target") String target);

    /**
     * The path ends in a literal 0 instead of {uid}, and email and token travel as query
     * parameters on a bodiless POST; requestMagicLink below has no user segment at all.
     */
    @POST("v1/flipboard/loginWithMagicLink/0")
    Observable<UserInfo> loginWithMagicLink(@Query("email") String email, @Query("token") String token);

    @POST("v1/flipboard/requestMagicLink")
    Observable<FlapObjectResult> requestMagicLink(@Query("email") String email);

    @FormUrlEncoded
    @POST("v1/social/unreadCount/{uid}")
    Observable<UnreadNotificationsResponse> getUnreadCount(@Field("service") String service);

    /**
     * flagSection, flagItem, reportUser and flagItemWithType all call flagItem and differ in which
     * of oid, section, url, type, commentid and fuid they send.
     */
    @GET("v1/social/flagItem/{uid}")
    Observable<FlipboardBaseResponse> flagSection(@Query("section") String section, @Query("type") String type);

    @FormUrlEncoded
    @POST("v1/social/lengthenURL/{uid}")
    Observable<LengthenURLResponse> lengthenUrl(@Field("url") String url);

    @FormUrlEncoded
    @POST("v1/social/replyRemove/{uid}")
    Observable<FlapObjectResult<Map<String, Object>>> removeReply(@Field("oid") String itemIdentifier, @Field("target") String target);

    @GET("v1/curator/magazines/{uid}")
    Observable<MagazineListResult> getMagazines(@Query("ownerid") String username);

    /**
     * limit is always sent; pageKey is dropped when null. getExpertMembers below repeats this call
     * with filter=experts in the path.
     */
    @GET("v1/community/members/{uid}")
    Observable<ContributorsResponse> getCommunityMembers(@Query("target") String target, @Query("limit") int limit, @Query("pageKey") String pageKey);

    @Headers({"Content-Encoding: deflate", "Content-Type: application/x-www-form-urlencoded;charset=UTF-8"})
    @POST("v1/social/putState/{uid}?type=user")
    Observable<UserState> putUserState(@Query("userid") long userId, @Query("revision") Integer revision, @Body RequestBody requestRecords);

    @GET("v1/social/commentary/{uid}")
    Observable<CommentaryResult<FeedItem>> getCommentary(@Query("oid") List<String> oids, @Query("global") boolean global);

    /**
     * Returns a Call rather than an Observable, so the caller executes or enqueues it, once. Null
     * validator headers are left out, which makes the fetch unconditional; a 304 answer comes back
     * as a normal Response, not an error.
     */
    @GET("v1/static/{fileName}")
    Call<ResponseBody> fetchStaticFile(@Path("fileName") String fileName, @Header("If-None-Match") String ifNoneMatch, @Header("If-Modified-Since") String ifModifiedSince, @Query("lang") String language, @Query("locale") String locale);

    @Multipart
    @PUT
    Observable<Response<ResponseBody>> uploadAdMetadata(@Url String adMetadataUrl, @Header("Cookie") Set<String> adMetadataCookies, @Part("screenshot.jpg") RequestBody adScreenShot, @Part("ad.json") RequestBody adJson, @Part("metadata.json") RequestBody adMetaData);

    /**
     * Puts a reported ad's screenshot, item and report body to the presigned upload URL the
     * report answer gave, sent with the app's user agent (left out when null).
     */
    @Multipart
    @PUT
    Observable<Response<ResponseBody>> uploadAdReport(@Url String uploadUrl, @Header("User-Agent") String userAgent, @Part("screenshot.jpg") RequestBody screenshot, @Part("ad.json") RequestBody adJson, @Part("report.json") RequestBody report);

    /**
     * A single static file with premium=1, converted directly into ConfigContentGuide.
     */
    @GET("v1/static/contentGuide.json?premium=1")
    Observable<ConfigContentGuide> getContentGuide();

    @GET("v1/flipboard/sectionContentGuide/{uid}")
    Observable<ContentGuideResponse> getSectionContentGuide(@Query("section") String sid);

    /**
     * The Observable form of fetchStaticFile with extra query parameters. The Response wrapper
     * lets subscribers read the status and headers, such as a 304 or an ETag; a null params map or
     * entry throws when the request is built.
     */
    @GET("v1/static/{fileName}")
    Observable<Response<ResponseBody>> fetchStaticFileWithParams(@Path("fileName") String fileName, @Header("If-None-Match") String ifNoneMatch, @Header("If-Modified-Since") String ifModifiedSince, @Query("lang") String language, @Query("locale") String locale, @QueryMap Map<String, Object> params);

    @GET("v1/social/flagItem/{uid}")
    Observable<FlipboardBaseResponse> flagItem(@Query("oid") String itemIdentifier, @Query("section") String section, @Query("url") String url, @Query("type") String type);

    @GET("v1/social/flagItem/{uid}?type=reportUser")
    Observable<FlipboardBaseResponse> reportUser(@Query("fuid") String userIdentifier, @Query("section") String section);

    @GET("v1/social/flagItem/{uid}")
    Observable<FlipboardBaseResponse> flagItemWithType(@Query("oid") String itemIdentifier, @Query("section") String section, @Query("url") String url, @Query("type") String type, @Query("commentid") String commentId, @Query("fuid") String flaggedUserId);

    /**
     * The body object is serialized by the configured converter; needsSignedUrl is a primitive and
     * is always sent.
     */
    @POST("v1/social/flagAd/{uid}")
    Observable<AdReportResponse> reportAd(@Query("queryId") String queryId, @Query("section") String section, @Query("type") String type, @Query("needsSignedUrl") boolean needsSignedUrl, @Body AdReportingBodyFlapWrapper body);

    /**
     * Varargs ids become repeated edu_id parameters, so ("a", "b") gives edu_id=a&edu_id=b; with
     * no ids the request matches getEduUsers. This path is also absolute.
     */
    @GET("/v1/users/edu")
    Observable<UserCommsResponse> getEduUsersByIds(@Query("edu_id") String... ids);

    @GET("v1/curator/contributorMagazines/{uid}")
    Observable<MagazineListResult> getContributorMagazines(@Query("contributorid") String username);

    @GET("v1/social/followers/{uid}?service=flipboard")
    Observable<UserListResult> getFollowers(@Query("serviceUserid") String userIdentifier, @Query("pageKey") String pageKey);

    /**
     * The bytes go as the raw body with whatever media type requestRecords carries; type=Avatar is
     * constant in the path.
     */
    @POST("v1/flipboard/uploadImage/{uid}?type=Avatar")
    Observable<FlapObjectResult<String>> uploadAvatar(@Body RequestBody requestRecords);

    @GET("v1/social/reserveURL/{uid}")
    Observable<FlapObjectResult<String>> reserveUrl();

    /**
     * width and height are always sent; reserved is dropped when null, and the image body is sent
     * as given.
     */
    @POST("v1/social/imageURL/{uid}")
    Observable<FlapObjectResult<String>> uploadImage(@Query("width") int width, @Query("height") int height, @Query("reserved") String reservedUrl, @Body RequestBody body);

    @GET("v1/community/member/{uid}")
    Observable<CommunityListResult> getCommunityMember(@Query("ownerid") String ownerId);

    @FormUrlEncoded
    @POST("v1/curator/moveMagazineAfterMagazine/{uid}")
    Observable<FlapObjectResult> moveMagazineAfterMagazine(@Field("moveId") String moveId, @Field("anchorId") String anchorId);

    @GET("v1/community/members/{uid}?filter=experts")
    Observable<ContributorsResponse> getExpertMembers(@Query("target") String target, @Query("limit") int limit, @Query("pageKey") String pageKey);

    @GET("v1/packages/listPackages/{uid}")
    Observable<ListStoryboardsResponse> listStoryboards();
}
