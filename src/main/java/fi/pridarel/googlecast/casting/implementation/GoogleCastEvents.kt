/*
 * Builds JSON command strings for a cast receiver: load, seek, play, pause, remove and status
 * requests. Each method makes a new Jackson generator over an in-memory byte buffer, writes one
 * object, flushes, decodes the bytes as UTF-8 and closes the generator. The shared jsonFactory is
 * the only state the methods share. loadEvent is the only builder that reads outside input: the
 * LoadContext, the account tokens and the consent options from env. The simple commands all go
 * through simpleEvent.
 */
package fi.pridarel.googlecast.casting.implementation

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonGenerator
import fi.pridarel.core.player.PridarelEnv
import fi.pridarel.player2.players.domain.ContentStartTime
import fi.pridarel.player2.players.domain.LoadContext
import fi.pridarel.player2.players.domain.MediaIdentifier
import java.io.ByteArrayOutputStream
import java.io.IOException

class GoogleCastEvents {

    @JvmField
    val jsonFactory = JsonFactory()

    @Throws(IOException::class)
    fun loadEvent(parameters: LoadContext, env: PridarelEnv, supla: Boolean): String {
        val generator: JsonGenerator
        val outputstream = ByteArrayOutputStream()
        var result: String
        generator = jsonFactory.createGenerator(outputstream)
        generator.writeStartObject()
        generator.writeStringField("type", "load")
        // The audiobook check runs before the podcast check, so media flagged as both is sent as a
        // book.
        if (parameters.mediaXml.isAudioBook) {
            generator.writeStringField("mediaId", parameters.mediaXml.audioBookId)
            generator.writeStringField("mediaType", "book")
            // Only samples carry postrollMedia; full books write sample false and omit it.
            if (parameters.mediaXml.isAudioBookSample) {
                generator.writeBooleanField("sample", true)
                generator.writeNumberField("postrollMedia", 3524738)
            } else {
                generator.writeBooleanField("sample", false)
            }
            // Each token field is written only when the user is logged in and the token is
            // non-empty; otherwise the field is absent, not null.
            if (env.account.getUserIsLoggedInSynchronous() && !env.account.getFenravoTokenSynchronous().isEmpty) {
                generator.writeStringField("fenravoToken", env.account.getFenravoTokenSynchronous().value)
            }
        } else if (parameters.mediaXml.isPodcast) {
            generator.writeStringField("mediaId", parameters.mediaXml.podcastEpisodeId)
            generator.writeStringField("mediaType", "open_podcast")
        } else {
            generator.writeNumberField("mediaId", parameters.mediaXml.mediaId)
        }
        // Each consent flag is sent as 1 or 0 inside a nested object; the writeEndObject below
        // closes only this nested object.
        generator.writeObjectFieldStart("cookieConsent")
        generator.writeNumberField("sppd", if (env.options.consentSPPD) 1 else 0)
        generator.writeNumberField("spcx", if (env.options.consentSPCX) 1 else 0)
        generator.writeNumberField("spam", if (env.options.consentSPAM) 1 else 0)
        generator.writeNumberField("spma", if (env.options.consentSPMA) 1 else 0)
        generator.writeNumberField("spad", if (env.options.consentSPAD) 1 else 0)
        generator.writeEndObject()
        // A DateTimeTimestamp start counts as offset 0, so for live media it also makes
        // isAtLiveMoment true.
        val offsetFromStartMs: Long = when (val startTime = parameters.startTime) {
            is ContentStartTime.OffsetFromStart -> startTime.offsetFromStartMs
            is ContentStartTime.DateTimeTimestamp -> 0L
        }
        // Integer division truncates to whole seconds, so 90500 ms is sent as 90.
        generator.writeNumberField("currentTime", offsetFromStartMs / 1000L)
        generator.writeBooleanField("isLive", parameters.mediaXml.isLive)
        // True only for live media at offset 0: a live OffsetFromStart of 0 gives true, and one of
        // 5000 gives false.
        generator.writeBooleanField("isAtLiveMoment", offsetFromStartMs == 0L && parameters.mediaXml.isLive)
        if (env.account.getUserIsLoggedInSynchronous() && !env.account.getGatlingTokenSynchronous().isEmpty) {
            generator.writeStringField("gatlingToken", env.account.getGatlingTokenSynchronous().value)
        }
        if (env.account.getUserIsLoggedInSynchronous() && !env.account.getOVPAuthTokenSynchronous().isEmpty()) {
            generator.writeStringField("authToken", env.account.getOVPAuthTokenSynchronous().token)
        }
        generator.writeStringField("image", parameters.mediaXml.imagePath)
        generator.writeStringField("fw_site", env.options.fwSite)
        generator.writeBooleanField("prerollAdsPlayed", parameters.prerollsPlayed)
        // The supla field is written only when true and is never sent as false.
        if (supla) {
            generator.writeBooleanField("supla", true)
        }

        // The array is omitted for an empty playlist. Media ids are written as numbers and book or
        // episode ids as strings, and an item matching none of the three branches writes nothing.
        if (parameters.playList.isNotEmpty()) {
            generator.writeFieldName("nextInSequenceList")
            generator.writeStartArray()

            for (playListItem in parameters.playList) {
                if (playListItem is MediaIdentifier.MediaIdIdentifier) {
                    generator.writeNumber(playListItem.mediaId)
                } else if (playListItem is MediaIdentifier.BookIdIdentifier) {
                    generator.writeString(playListItem.bookGuid)
                } else if (playListItem is MediaIdentifier.PodcastEpisodeIdIdentifier) {
                    generator.writeString(playListItem.podcastEpisodeId)
                }
            }

            generator.writeEndArray()
        }

        generator.writeEndObject()
        // The flush pushes the generator's buffered output into the stream before it is read;
        // closing comes after the string is taken.
        generator.flush()
        result = outputstream.toString("UTF-8")
        generator.close()
        return result
    }


    // Seeking to the largest possible position moves playback to the live edge
    @Throws(IOException::class)
    fun seekToLiveEvent(): String {
        val generator: JsonGenerator
        val outputstream = ByteArrayOutputStream()
        var result: String
        generator = jsonFactory.createGenerator(outputstream)
        generator.writeStartObject()
        generator.writeStringField("type", "seek")
        generator.writeNumberField("seekTo", Integer.MAX_VALUE)
        generator.writeEndObject()
        generator.flush()
        result = outputstream.toString("UTF-8")
        generator.close()
        return result
    }

    @Throws(IOException::class)
    fun seekEvent(offsetFromStartMs: Long): String {
        val generator: JsonGenerator
        val outputstream = ByteArrayOutputStream()
        var result: String
        generator = jsonFactory.createGenerator(outputstream)
        generator.writeStartObject()
        generator.writeStringField("type", "seek")
        generator.writeNumberField("seekTo", offsetFromStartMs)
        generator.writeEndObject()
        generator.flush()
        result = outputstream.toString("UTF-8")
        generator.close()
        return result
    }

    @Throws(IOException::class)
    fun statusEvent(): String {
        // Each simple command is a one-field object, for example resumeEvent returns
        // {"type":"play"}.
        val map = mapOf("type" to "status")
        return simpleEvent(map)
    }

    @Throws(IOException::class)
    fun resumeEvent(): String {
        val map = mapOf("type" to "play")
        return simpleEvent(map)
    }

    @Throws(IOException::class)
    fun pauseEvent(): String {
        val map = mapOf("type" to "pause")
        return simpleEvent(map)
    }

    @Throws(IOException::class)
    fun removeEvent(): String {
        val map = mapOf("type" to "remove")
        return simpleEvent(map)
    }

    @Throws(IOException::class)
    fun simpleEvent(map: Map<String, String>): String {
        val generator: JsonGenerator
        val outputstream = ByteArrayOutputStream()
        var result: String
        generator = jsonFactory.createGenerator(outputstream)
        generator.writeStartObject()
        val iterator: Iterator<Map.Entry<String, String>> = map.entries.iterator()
        while (iterator.hasNext()) {
            val (key, value) = iterator.next()
            generator.writeStringField(key, value)
        }
        generator.writeEndObject()
        generator.flush()
        result = outputstream.toString("UTF-8")
        generator.close()
        return result
    }
}
