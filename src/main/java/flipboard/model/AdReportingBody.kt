package flipboard.model

import json.SerializableModel

/** What is sent with a report of an ad: the ad's texts and ids as shown to the user. */
data class AdReportingBody(
    val headline: String?,
    val description: String?,
    val advertiserName: String?,
    val mediationAdapterClassName: String?,
    val imageId: String?,
    val clickTrackingUrl: String?,
    val impressionTrackingUrl: String?,
    val flintAdId: String?,
    val orderId: String?,
    val dfpUnitId: String?,
) : SerializableModel() {
    /** The body in the envelope the API server takes. */
    val wrapper: AdReportingBodyFlapWrapper
        get() = AdReportingBodyFlapWrapper(this)
}

/** The envelope of an ad report body. */
data class AdReportingBodyFlapWrapper(val ad: AdReportingBody) : SerializableModel()
