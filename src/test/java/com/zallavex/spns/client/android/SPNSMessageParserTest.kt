/*
 * Checks SPNSMessageParser.parseMessage on push data. The SPNS- keys become the request id, title
 * and text, URL-encoded values are decoded, and the remaining keys are kept in extraData. The
 * parse helper passes fixed numbers, and the second of them comes back as the message priority.
 */
package com.zallavex.spns.client.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A received push payload becomes the message the notification shows. */
@RunWith(RobolectricTestRunner::class)
class SPNSMessageParserTest {

    private fun parse(vararg data: Pair<String, String>) =
        SPNSMessageParser.parseMessage(RuntimeEnvironment.getApplication(), mutableMapOf(*data), 1, 2, 1000L, 60)

    @Test
    fun payloadGivesDecodedTitleTextAndExtraData() {
        val message = parse(
            "SPNS-Request-Id" to "42",
            "SPNS-Message-Title" to "Uutinen+t%C3%A4n%C3%A4%C3%A4n",
            "SPNS-Message-Text" to "Lue%20lis%C3%A4%C3%A4",
            "alert" to "vanha",
            "url" to "snap%3A%2F%2Fopen%2Fsaa",
            "broken" to "%G1",
        )
        assertEquals(42L, message.requestId)
        assertEquals("Uutinen tänään", message.title)
        assertEquals("Lue lisää", message.text)
        assertNull(message.subtitle)
        // The value that fails to decode ("%G1") is left out of extraData. The keys taken for the
        // request id, title and text are left out too.
        assertEquals(mapOf("alert" to "vanha", "url" to "snap://open/saa"), message.extraData)
        assertEquals(2, message.priority)
    }

    @Test
    fun legacyAlertIsTheTextAndABadRequestIdStaysInExtraData() {
        // With no SPNS-Message-Text, the decoded alert becomes the text and leaves extraData. A
        // request id that isn't a number gives a null requestId and stays in extraData.
        val message = parse("SPNS-Request-Id" to "x", "alert" to "H%C3%A4lytys")
        assertNull(message.requestId)
        assertEquals("Hälytys", message.text)
        assertEquals(mapOf("SPNS-Request-Id" to "x"), message.extraData)
    }
}
