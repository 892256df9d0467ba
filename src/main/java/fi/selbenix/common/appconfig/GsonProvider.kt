package fi.selbenix.common.appconfig

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import fi.selbenix.common.analytics.http.BoundParameter
import fi.selbenix.common.analytics.http.BoundParameterParser

/** The Gson the SDK reads its JSON with: DefaultGson's date, guid and URL parsers plus bound parameters. */
object GsonProvider {
    @get:JvmName("defaultGsonInstance")
    val defaultGson: Gson by lazy {
        DefaultGson().newBuilder()
            .registerTypeAdapter(BoundParameter::class.java, BoundParameterParser())
            .create()
    }

    @JvmStatic
    fun getDefaultGson(): Gson = defaultGson
}
