// Stand-in for the Google Mobile Ads SDK: details of the response that filled an ad. No ad is
// filled through this stand-in, so none is ever made.
package com.google.android.gms.ads

class ResponseInfo internal constructor(val mediationAdapterClassName: String?)
