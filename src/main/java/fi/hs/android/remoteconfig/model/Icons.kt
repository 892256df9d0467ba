/*
 * Wraps a map from name to icon as RemoteConfig.Icons and delegates every Map operation to it;
 * equality and hashing depend only on that map. The Parser extension reads the ICONS key as a
 * Map<String, Icon> and uses an empty map when parsing yields null.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.Types
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser
import java.lang.reflect.ParameterizedType

class Icons(
  private val icons: Map<String, RemoteConfig.Icon>
) : RemoteConfig.Icons, Map<String, RemoteConfig.Icon> by icons {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Icons) return false
    if (icons != other.icons) return false
    return true
  }

  override fun hashCode(): Int = icons.hashCode()

  override fun toString(): String = "Icons(icons=$icons)"
}

/**
 * This is a getter, so the parameterized type is built anew on every read.
 */
private val type: ParameterizedType
  get() = Types.newParameterizedType(Map::class.java, String::class.java, Icon::class.java)

fun Parser.icons(): RemoteConfig.Icons =
  Icons(parseJson(Key.ICONS, type = type) ?: emptyMap())
