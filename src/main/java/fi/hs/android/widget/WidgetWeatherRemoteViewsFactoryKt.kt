@file:JvmName("WidgetWeatherRemoteViewsFactoryKt")

package fi.hs.android.widget

/**
 * Positive values get a plus sign; zero and negative values do not. For example, 5 gives "+5°", 0
 * gives "0°" and -3 gives "-3°".
 */
internal fun Int.formatTemperature(): String = buildString {
    if (this@formatTemperature > 0) append("+")
    append(this@formatTemperature)
    append("°")
}
