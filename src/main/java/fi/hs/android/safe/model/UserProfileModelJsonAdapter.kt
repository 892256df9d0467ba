/*
 * Reads and writes UserProfileModel, in which every field is optional. A key that is absent or
 * null leaves its field null, and no key is checked for presence. fromJson collects values in any
 * order into locals and builds the model once the object ends, and toJson writes the nine keys in
 * a fixed order. The JSON key subscribedFeatures is read into and written from
 * subscribedFeatureModels, so the JSON name and the property name differ.
 */
package fi.hs.android.safe.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class UserProfileModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserProfileModel>() {
    /**
     * Indices 0 to 8 must line up with the when branches in fromJson; index 3 is
     * subscribedFeatures.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userName", "accountIdEncoded",
        "odcOptIn", "subscribedFeatures", "articlePermissions", "subscriptionDetails", "entitlements", "adId", "hashedAccountId")

    /**
     * One adapter serves userName, accountIdEncoded, adId and hashedAccountId.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "userName")

    /**
     * javaObjectType gives the boxed Boolean, so odcOptIn can be null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "odcOptIn")

    private val nullableMapOfStringSubscribedFeatureModelAdapter: JsonAdapter<Map<String, SubscribedFeatureModel>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            SubscribedFeatureModel::class.java), emptySet(), "subscribedFeatureModels")

    /**
     * The nested parameterized type makes each map value a set, so repeated strings in one JSON
     * array collapse to a single entry.
     */
    private val nullableMapOfStringSetOfStringAdapter: JsonAdapter<Map<String, Set<String>>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Types.newParameterizedType(Set::class.java, String::class.java)), emptySet(), "articlePermissions")

    /**
     * Any error raised while reading the nested object propagates, and the whole profile read
     * fails.
     */
    private val nullableSubscriptionDetailsModelAdapter: JsonAdapter<SubscriptionDetailsModel?> =
        moshi.adapter(SubscriptionDetailsModel::class.java, emptySet(), "subscriptionDetails")

    private val nullableListOfEntitlementModelAdapter: JsonAdapter<List<EntitlementModel>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, EntitlementModel::class.java),
            emptySet(), "entitlements")

    override fun toString(): String = "GeneratedJsonAdapter(UserProfileModel)"

    override fun fromJson(reader: JsonReader): UserProfileModel {
        // Every local starts null, which is also the final value of any key the JSON leaves out; a
        // repeated key keeps its last value.
        var userName: String? = null
        var accountIdEncoded: String? = null
        var odcOptIn: Boolean? = null
        var subscribedFeatureModels: Map<String, SubscribedFeatureModel>? = null
        var articlePermissions: Map<String, Set<String>>? = null
        var subscriptionDetails: SubscriptionDetailsModel? = null
        var entitlements: List<EntitlementModel>? = null
        var adId: String? = null
        var hashedAccountId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> userName = nullableStringAdapter.fromJson(reader)
                1 -> accountIdEncoded = nullableStringAdapter.fromJson(reader)
                2 -> odcOptIn = nullableBooleanAdapter.fromJson(reader)
                3 -> subscribedFeatureModels = nullableMapOfStringSubscribedFeatureModelAdapter.fromJson(reader)
                4 -> articlePermissions = nullableMapOfStringSetOfStringAdapter.fromJson(reader)
                5 -> subscriptionDetails = nullableSubscriptionDetailsModelAdapter.fromJson(reader)
                6 -> entitlements = nullableListOfEntitlementModelAdapter.fromJson(reader)
                7 -> adId = nullableStringAdapter.fromJson(reader)
                8 -> hashedAccountId = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName leaves an unknown name unconsumed, so the name is skipped before
                    // its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"userName": "x", "extra": 1} gives userName "x", ignores extra, and leaves the
        // other eight fields null.
        return UserProfileModel(
            userName = userName,
            accountIdEncoded = accountIdEncoded,
            odcOptIn = odcOptIn,
            subscribedFeatureModels = subscribedFeatureModels,
            articlePermissions = articlePermissions,
            subscriptionDetails = subscriptionDetails,
            entitlements = entitlements,
            adId = adId,
            hashedAccountId = hashedAccountId
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserProfileModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userName")
        nullableStringAdapter.toJson(writer, value_.userName)
        writer.name("accountIdEncoded")
        nullableStringAdapter.toJson(writer, value_.accountIdEncoded)
        writer.name("odcOptIn")
        nullableBooleanAdapter.toJson(writer, value_.odcOptIn)
        writer.name("subscribedFeatures")
        // Written under the JSON name subscribedFeatures so that fromJson reads it back into the
        // same property.
        nullableMapOfStringSubscribedFeatureModelAdapter.toJson(writer, value_.subscribedFeatureModels)
        writer.name("articlePermissions")
        nullableMapOfStringSetOfStringAdapter.toJson(writer, value_.articlePermissions)
        writer.name("subscriptionDetails")
        nullableSubscriptionDetailsModelAdapter.toJson(writer, value_.subscriptionDetails)
        writer.name("entitlements")
        nullableListOfEntitlementModelAdapter.toJson(writer, value_.entitlements)
        writer.name("adId")
        nullableStringAdapter.toJson(writer, value_.adId)
        writer.name("hashedAccountId")
        nullableStringAdapter.toJson(writer, value_.hashedAccountId)
        writer.endObject()
    }
}
