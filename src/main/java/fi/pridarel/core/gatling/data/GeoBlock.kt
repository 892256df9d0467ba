/*
 * Turns an XML geoblocking reply into a blocked flag and a message, with NOT_BLOCKED as the
 * ready-made unblocked value.
 */
package fi.pridarel.core.gatling.data

import fi.pridarel.core.base.utils.ParsingException
import org.jsoup.Jsoup
import org.jsoup.parser.Parser

class GeoBlock(@JvmField val blocked: Boolean, @JvmField val message: String) {

    companion object {
        @JvmField val NOT_BLOCKED = GeoBlock(false, "")

        fun parse(xml: String): GeoBlock {
            var message = ""
            try {
                // If either the xml or the geoblock element is absent, first() yields null and the
                // next call fails; the catch reports that as ParsingException.
                val element = Jsoup.parse(xml, "", Parser.xmlParser()).select("xml").first().select("geoblock").first()
                // parseBoolean is true only for "true" in any letter case, so any other or missing
                // status means not blocked and the message stays empty.
                val blocked = java.lang.Boolean.parseBoolean(element.attr("status"))
                if (blocked) {
                    message = element.text()
                }
                return GeoBlock(blocked, message)
            } catch (e: Exception) {
                throw ParsingException("Could not parse geoblocking information", e)
            }
        }
    }
}
