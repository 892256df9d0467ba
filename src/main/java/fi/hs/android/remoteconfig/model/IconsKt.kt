package fi.hs.android.remoteconfig.model

import com.squareup.moshi.Types
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser
import java.lang.reflect.ParameterizedType

private val type: ParameterizedType
  get() = Types.newParameterizedType(Map::class.java, String::class.java, Icon::class.java)

fun Parser.icons(): RemoteConfig.Icons =
  Icons(parseJson(Key.ICONS, type = type) ?: emptyMap())
