@file:JvmName("DeviceTypes")

package fi.hs.android.common

import android.content.Context

/**
 * Phone or tablet, from the `phone` bool resource (false on sw600dp and wider screens).
 */
fun getDeviceType(context: Context): DeviceType =
    if (context.resources.getBoolean(R.bool.phone)) DeviceType.PHONE else DeviceType.TABLET

@JvmName("getDeviceTypeOf")
fun Context.getDeviceType(): DeviceType = getDeviceType(this)

val Context.deviceType: DeviceType
    @JvmName("deviceTypeOf") get() = getDeviceType(this)

/**
 * The current screen orientation.
 */
fun Context.getOrientation(): Orientation = Orientation(resources.configuration.orientation)

/**
 * The site brand string resource.
 */
val Context.siteBrand: String
    get() = getSiteBrand()
