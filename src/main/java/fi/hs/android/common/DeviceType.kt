/*
 * Phone or tablet; let runs only the lambda that value selects for this type.
 */
package fi.hs.android.common

enum class DeviceType {
    PHONE,
    TABLET,
    ;

    fun <T> value(
        phone: T,
        tablet: T,
    ): T =
        when (this) {
            PHONE -> phone

            TABLET -> tablet
        }

    fun <T> let(ifPhone: () -> T, ifTablet: () -> T): T = value(ifPhone, ifTablet).invoke()
}
