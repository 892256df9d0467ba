package fi.hs.android.audioservice

import android.content.Context

import fi.hs.android.common.api.settings.Settings

import okhttp3.FormBody
import okhttp3.OkHttpClient

/**
 * A client whose every request asks ReadSpeaker to speak [text]: the request becomes a form POST
 * of the text at the user's speech rate.
 */
internal fun readSpeakerHttpClient(@Suppress("UNUSED_PARAMETER") context: Context, text: String, settings: Settings): OkHttpClient =
    OkHttpClient.Builder()
        .addInterceptor { chain ->
            val form = FormBody.Builder()
                .add("text", text)
                .add("speed", settings.textToSpeechRate.toString())
                .build()
            chain.proceed(chain.request().newBuilder().post(form).build())
        }
        .build()
