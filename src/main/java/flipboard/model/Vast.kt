package flipboard.model

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.StringReader

/** A VAST document (the XML of a video ad) as far as the app reads it: its first ad. */
class Vast(val ad: Ad?) {

    /** One ad of the document, inline or a wrapper: the URLs its impression is reported to. */
    class Ad(val impression: List<String>?)

    companion object {

        /** Reads [xml]; null when it is not well-formed. */
        @JvmStatic
        fun parse(xml: String): Vast? {
            return try {
                val parser = Xml.newPullParser()
                parser.setInput(StringReader(xml))
                var ad: Ad? = null
                var inFirstAd = false
                var impressions: MutableList<String>? = null
                var event = parser.eventType
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        when (parser.name) {
                            "Ad" -> if (ad == null && !inFirstAd) inFirstAd = true
                            "Impression" -> if (inFirstAd) {
                                val url = parser.nextText().trim()
                                if (url.isNotEmpty()) {
                                    (impressions ?: ArrayList<String>().also { impressions = it }).add(url)
                                }
                            }
                        }
                    } else if (event == XmlPullParser.END_TAG && parser.name == "Ad" && inFirstAd) {
                        ad = Ad(impressions)
                        inFirstAd = false
                    }
                    event = parser.next()
                }
                Vast(ad)
            } catch (e: XmlPullParserException) {
                null
            } catch (e: IOException) {
                null
            }
        }
    }
}

/** The item's VAST document, read from its [FeedItem.VAST] XML; null when it has none. */
val FeedItem.vAST: Vast?
    get() = VAST?.let { Vast.parse(it) }
