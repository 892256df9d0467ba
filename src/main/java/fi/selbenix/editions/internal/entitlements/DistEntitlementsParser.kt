/*
 * Turns an entitlements JSON object into an IssueAccessEntitlements value: either access to
 * everything, or lists of issue guids and per-product date ranges. Parsing is lenient, so a
 * malformed guid or product entry is logged and skipped instead of failing the whole object. A
 * null input gives null. Each range is stored as a two-element list of from and to Dates, parsed
 * without a time zone.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.common.DateFormatProvider
import fi.selbenix.common.Log

import java.text.ParseException
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

object DistEntitlementsParser {

    @Throws(ParseException::class)
    fun parseEntitlements(entitlementsJson: JSONObject?): IssueAccessEntitlements? {
        if (entitlementsJson == null) {
            Log.warn { "No entitlements" }
            return null
        }

        // A true everything flag overrides any guids or products in the same object. Those extra
        // keys are only logged and then ignored.
        if (entitlementsJson.optBoolean("everything")) {
            if (entitlementsJson.length() > 1) {
                Log.warn { "Unexpected amount of entitlements values when 'everything: true': $entitlementsJson" }
            }
            return IssueAccessEntitlements.accessToEverything()
        }
        // A missing guids or products key passes null to access(). That is different from an empty
        // array, which gives an empty list.
        val inclusions = parseGuids(entitlementsJson.optJSONArray("guids"))
        val products = parseProducts(entitlementsJson.optJSONArray("products"))
        return IssueAccessEntitlements.access(inclusions, products)
    }

    /**
     * Returns null only when the array itself is absent. Each element is read with optString, so
     * values that are not strings are taken in their string form.
     */
    private fun parseGuids(guidsJson: JSONArray?): List<String>? {
        if (guidsJson == null) {
            return null
        }
        val guids: MutableList<String> = ArrayList()
        val count = guidsJson.length()
        for (i in 0 until count) {
            val guid = guidsJson.optString(i)
            if (guid == null) {
                Log.warn { "Invalid guid at index $i" }
                continue
            }
            guids.add(guid)
        }
        return guids
    }

    @Throws(ParseException::class)
    private fun parseProducts(products: JSONArray?): List<IssueProductAccessEntitlement>? {
        if (products == null) {
            return null
        }
        val result: MutableList<IssueProductAccessEntitlement> = ArrayList()
        val count = products.length()
        for (i in 0 until count) {
            // An entry that is not a JSON object is skipped on its own and does not affect the
            // other products.
            val productJson = products.optJSONObject(i)
            if (productJson == null) {
                Log.warn { "Invalid product json at index $i" }
                continue
            }
            // A missing product_tag becomes an empty string; the product is still kept.
            val productTag = productJson.optString("product_tag")
            var dates: ArrayList<List<Date>>? = null
            // A single invalid range discards the whole product.
            var rangesValid = true
            val jsonDates = productJson.optJSONArray("ranges")
            // A missing or empty ranges array leaves dates null rather than an empty list, and the
            // product is still added with no ranges.
            if (jsonDates != null && jsonDates.length() > 0) {
                val dateCount = jsonDates.length()
                for (j in 0 until dateCount) {
                    val dateJson = jsonDates.optJSONObject(j)
                    if (dateJson == null) {
                        Log.warn { "Invalid range json at index $j" }
                        rangesValid = false
                        break
                    }
                    val fromString = dateJson.optString("from")
                    val toString = dateJson.optString("to")
                    // For example, a range whose to field is an empty string stops the loop here,
                    // and the whole product is dropped.
                    if (fromString.isBlank() || toString.isBlank()) {
                        Log.warn { "Missing from and/or to fields: $dateJson" }
                        rangesValid = false
                        break
                    }
                    val fromDate = DateFormatProvider.parseWithoutTimeZone(fromString)
                    val toDate = DateFormatProvider.parseWithoutTimeZone(toString)
                    if (fromDate == null || toDate == null) {
                        Log.warn { "Could not parse dates: $dateJson" }
                        rangesValid = false
                        break
                    }
                    // The order of from and to is not checked; the pair is stored exactly as
                    // given.
                    val dateRange = listOf(fromDate, toDate)
                    if (dates == null) {
                        dates = ArrayList()
                    }
                    dates.add(dateRange)
                }
            }
            // Skipping here also throws away any ranges of this product that were already
            // collected, so a partial range list never reaches the result.
            if (!rangesValid) {
                Log.warn { "Invalid dict range: $productJson" }
                continue
            }
            result.add(IssueProductAccessEntitlement(productTag, dates))
        }
        return result
    }
}
