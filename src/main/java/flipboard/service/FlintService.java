/*
 * Retrofit interface for the feed and ad service. queryFeed fetches a feed page, the impression,
 * metric and click calls post tracking data, and fetchAdContent loads ad content as a
 * FeedItemStream. Each call returns an RxJava Observable, so nothing is sent until it is
 * subscribed to.
 */
package flipboard.service;

import flipboard.model.FeedItemStream;
import flipboard.model.FlintObject;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FlintService {

    /**
     * Form-encoded POST whose lat, lon and eids go in the URL query while the rest go in the body.
     * Retrofit leaves out any field or query parameter whose value is null, and sends each element
     * of a List as its own repeated field. pageIndex is a primitive, so it is always sent.
     */
    @POST("/query")
    @FormUrlEncoded
    Observable<FlintObject> queryFeed(
            @Field("feed_id") String feedId,
            @Field("partner_id") String partnerId,
            @Field("topic_feed_ids") List<String> topicFeedIds,
            @Field("page_index") int pageIndex,
            @Field("ad_override") String adOverride,
            @Field("order_override") String orderOverride,
            @Field("impression_value") String impression_value,
            @Field("impression_event") String impression_event,
            @Field("impression_timestamp") Long impression_timestamp,
            @Field("pages_since_last_ad") Integer pages_since_last_ad,
            @Field("connection_type") String connection_type,
            @Field("root_topic") String root_topic,
            @Field("refresh") Boolean refresh,
            @Field("autoplay_video") String autoplay_video,
            @Field("ab_test") List<String> ab_test,
            @Field("ngl") Boolean newGroupList,
            @Field("ccpa_strings") String ccpa_strings,
            @Field("ad_formats") String ad_formats,
            @Field("gdpr_strings") String gdpr_strings,
            @Field("cust_params") String flapps_custom_params,
            @Query("lat") Double latitude,
            @Query("lon") Double longitude,
            @Query("eids") String eids);

    /**
     * Form-encoded POST of an impression. The timestamp is a primitive long and is always present,
     * while a null reason or ab_test is left out.
     */
    @FormUrlEncoded
    @POST("/impression")
    Observable<FlintObject> postImpression(
            @Field("impression_value") String impressions_list,
            @Field("impression_event") String impression_event,
            @Field("impression_timestamp") long impression_timestamp,
            @Field("reason") String reason,
            @Field("ab_test") List<String> ab_test
    );

    /**
     * Form-encoded POST of metrics. The duration and timestamp are always sent, and the nullable
     * Integer counts are left out when null.
     */
    @FormUrlEncoded
    @POST("/metric")
    Observable<FlintObject> postMetric(
            @Field("metric_value") String metrics_list,
            @Field("metric_duration") long metric_duration,
            @Field("metric_timestamp") long metric_timestamp,
            @Field("num_uniques_displayed") Integer num_uniques_displayed,
            @Field("num_engagements") Integer num_engagements,
            @Field("expand_mode") Integer expand_mode,
            @Field("ab_test") List<String> ab_test
    );

    /**
     * Form-encoded POST of a click value with its timestamp, which is always sent.
     */
    @FormUrlEncoded
    @POST("/click")
    Observable<FlintObject> postClick(
            @Field("click_value") String click_value,
            @Field("click_timestamp") long click_timestamp,
            @Field("ab_test") List<String> ab_test
    );

    /**
     * Plain GET with every argument in the query string. Null arguments are omitted, and
     * CharSequence values are sent via their string form.
     */
    @GET("/ads/content/v1/url")
    Observable<FeedItemStream> fetchAdContent(
            @Query("id") CharSequence id,
            @Query("line_item_id") CharSequence line_item_id,
            @Query("filter") CharSequence filter,
            @Query("lang") CharSequence lang,
            @Query("gateway") Integer gateway
    );
}
