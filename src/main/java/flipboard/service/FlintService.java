package flipboard.service;

import flipboard.model.FeedItemStream;
import flipboard.model.FlintObject;

import java.util.List;

import sk.l_2;

import zn.c_2;
import zn.e_2;
import zn.f_2;
import zn.o_2;
import zn.t_2;

public interface FlintService {

    /**
     * Boxed parameters (Long, Integer, Boolean, Double) may be passed as null; pageIndex is a
     * primitive int and must always be given. Some annotation strings differ from the parameter
     * names, e.g. newGroupList is paired with "ngl" and flapps_custom_params with "cust_params".
     */
    @o_2("/query")
    @e_2
    l_2<FlintObject> queryFeed(
            @c_2("feed_id") String feedId,
            @c_2("partner_id") String partnerId,
            @c_2("topic_feed_ids") List<String> topicFeedIds,
            @c_2("page_index") int pageIndex,
            @c_2("ad_override") String adOverride,
            @c_2("order_override") String orderOverride,
            @c_2("impression_value") String impression_value,
            @c_2("impression_event") String impression_event,
            @c_2("impression_timestamp") Long impression_timestamp,
            @c_2("pages_since_last_ad") Integer pages_since_last_ad,
            @c_2("connection_type") String connection_type,
            @c_2("root_topic") String root_topic,
            @c_2("refresh") Boolean refresh,
            @c_2("autoplay_video") String autoplay_video,
            @c_2("ab_test") List<String> ab_test,
            @c_2("ngl") Boolean newGroupList,
            @c_2("ccpa_strings") String ccpa_strings,
            @c_2("ad_formats") String ad_formats,
            @c_2("gdpr_strings") String gdpr_strings,
            @c_2("cust_params") String flapps_custom_params,
            @t_2("lat") Double latitude,
            @t_2("lon") Double longitude,
            @t_2("eids") String eids);

    /**
     * The timestamp here is a primitive long, unlike the boxed Long in queryFeed, so null cannot
     * be passed.
     */
    @e_2
    @o_2("/impression")
    l_2<FlintObject> postImpression(
            @c_2("impression_value") String impressions_list,
            @c_2("impression_event") String impression_event,
            @c_2("impression_timestamp") long impression_timestamp,
            @c_2("reason") String reason,
            @c_2("ab_test") List<String> ab_test
    );

    /**
     * Duration and timestamp are required primitives. The three counts are boxed Integers and may
     * be null.
     */
    @e_2
    @o_2("/metric")
    l_2<FlintObject> postMetric(
            @c_2("metric_value") String metrics_list,
            @c_2("metric_duration") long metric_duration,
            @c_2("metric_timestamp") long metric_timestamp,
            @c_2("num_uniques_displayed") Integer num_uniques_displayed,
            @c_2("num_engagements") Integer num_engagements,
            @c_2("expand_mode") Integer expand_mode,
            @c_2("ab_test") List<String> ab_test
    );

    @e_2
    @o_2("/click")
    l_2<FlintObject> postClick(
            @c_2("click_value") String click_value,
            @c_2("click_timestamp") long click_timestamp,
            @c_2("ab_test") List<String> ab_test
    );

    /**
     * The text arguments take any CharSequence, and gateway is a boxed Integer that may be null.
     */
    @f_2("/ads/content/v1/url")
    l_2<FeedItemStream> fetchAdContent(
            @t_2("id") CharSequence id,
            @t_2("line_item_id") CharSequence line_item_id,
            @t_2("filter") CharSequence filter,
            @t_2("lang") CharSequence lang,
            @t_2("gateway") Integer gateway
    );
}
