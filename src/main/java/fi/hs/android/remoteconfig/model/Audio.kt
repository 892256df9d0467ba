/*
 * Builds the audio section of the remote config and the Moshi factories needed to decode its
 * sources. Sources are parsed from JSON as a list of RemoteConfig.Audio.Source, falling back to an
 * empty list. The factories from audioJsonFactories pair a fallback wrapper with a polymorphic
 * adapter keyed on the "type" field, whose label selects DeepLink, PageLink, SavedArticles or
 * EditionLink.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.moshi.DefaultOnDataMismatchAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.internal.Util
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal data class Audio(
        override val sources: List<RemoteConfig.Audio.Source>,
        override val listenFromNotifications: Boolean
) : RemoteConfig.Audio

private fun getType(): ParameterizedType = Types.newParameterizedType(List::class.java,
        RemoteConfig.Audio.Source::class.java)

internal val Parser.sources: List<RemoteConfig.Audio.Source>
    get() = parseJson(Key.AUDIO_SOURCES, getType()) ?: emptyList()

internal fun Parser.audio(): RemoteConfig.Audio = Audio(
        sources = sources,
        listenFromNotifications = parseBoolean(Key.LISTEN_AUDIO_FROM_NOTIFICATIONS)
)

/**
 * A getter, so each access builds new factory instances; the wrapper comes first so that, when
 * registered in this order, Moshi asks it before the polymorphic factory.
 */
internal val audioJsonFactories: List<JsonAdapter.Factory> get() {
    return listOf(
        // Falls back to Unknown when a source cannot be parsed.
        object : JsonAdapter.Factory {
            private val baseType: Type = RemoteConfig.Audio.Source::class.java

            override fun create(requestedType: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
                if (!Util.typesMatch(baseType, requestedType)) {
                    return null
                }
                // nextAdapter skips this factory, so the delegate comes from a later one such as
                // the polymorphic factory below, avoiding recursion into this wrapper.
                val delegate: JsonAdapter<RemoteConfig.Audio.Source>? =
                    moshi.nextAdapter(this, baseType, annotations)
                return delegate?.let {
                    DefaultOnDataMismatchAdapter(it, RemoteConfig.Audio.Source.Unknown)
                }
            }
        },
        PolymorphicJsonAdapterFactory.of(RemoteConfig.Audio.Source::class.java, "type")
            .withSubtype(DeepLink::class.java, "deeplink")
            .withSubtype(PageLink::class.java, "feedPage")
            .withSubtype(SavedArticles::class.java, "savedArticles")
            .withSubtype(EditionLink::class.java, "edition")
    )
}
