package com.zallavex.spns.client.android

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The device's SPNS registration (its secret) stays over app starts while the servers stay the same. */
@RunWith(RobolectricTestRunner::class)
class SPNSPreferencesTest {

    @Test
    fun theDeviceSecretStaysWhenTheStartSetsTheSameServersAgain() {
        val preferences = SPNSPreferences.getInstance(RuntimeEnvironment.getApplication())
        // each start sets the servers from the settings, as NotificationsManagerImpl does
        fun start() = preferences.apply {
            setCustomServer("http://127.0.0.1:18080/spns")
            setCustomPingServer("http://127.0.0.1:18080/spns-ping")
        }
        start().setDeviceSecret("secret")
        start()
        assertEquals("secret", preferences.deviceSecret)
        preferences.setCustomPingServer("http://127.0.0.1:18080/other-ping")
        assertEquals(null, preferences.deviceSecret)
    }
}
