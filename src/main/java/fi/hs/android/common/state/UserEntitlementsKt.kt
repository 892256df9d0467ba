@file:JvmName("UserEntitlementsKt")

package fi.hs.android.common.state

import fi.fenravo.kit.sanomakit_analytics_base.events.UserInfoParameter

/**
 * Sends the ordinal, so the third constant becomes "2". Reordering the enum changes the value
 * sent.
 */
fun UserInfoParameter.toNumberString(): String = this.ordinal.toString()
