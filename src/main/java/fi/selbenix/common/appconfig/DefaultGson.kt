/*
 * Builds a new Gson on each invoke, registering the date, Guid and URL adapters from this package
 * so that those field types are read from JSON strings.
 */
package fi.selbenix.common.appconfig

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import fi.selbenix.common.Guid
import java.net.URL
import java.util.Date

internal object DefaultGson : () -> Gson {
    override fun invoke(): Gson = GsonBuilder()
        .apply {
            registerTypeAdapter(Date::class.java, DateParser())
            registerTypeAdapter(Guid::class.java, GuidParser())
            registerTypeAdapter(URL::class.java, UrlParser())
        }
        .create()
}
