/*
 * Events flow from onEvent, which either buffers them in pendingEvents or calls send. send builds
 * one context map per event and hands each configured request to queue, which renders its URL,
 * headers and body and queues a download. onCreate must run before events go out, since only it
 * fills baseContext with the app and device values. The two synchronized entry points guard
 * sessionId and pendingEvents, and send runs only inside them.
 */
package fi.selbenix.common.analytics.http

import android.content.Context
import android.os.Build
import com.samskivert.mustache.Mustache
import fi.selbenix.common.Log
import fi.selbenix.common.R
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventKeys
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.urldownload.URLDownload
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Sends analytics events as the appconfig's analytics configuration describes: for each event
 * name it lists requests whose URL, headers and body are Mustache templates over the event's
 * context (event_name, timestamp, session_id, device and app values, the event's attributes and
 * the bound parameters); values put into the URL are URL-encoded. Attributes that need a privacy policy consent are dropped without it,
 * and a request that needs a consent is not sent without it. Events before startSession wait
 * and are sent once the session starts.
 */
class HttpEventLogger(
    private val configuration: HttpAnalyticsConfiguration,
    private val userIdentifier: String?,
    private val isDebugLoggingEnabled: Boolean,
    private val downloadQueue: IUrlDownloadQueue,
    private val userAgent: String,
    private val privacyPolicyConsentProvider: PrivacyPolicyConsentProvider,
    private val staticAttributes: Map<String, String>?
) : LibraryEventLogger {
    /** The user's privacy policy consents, or null while unknown (then no consent is given). */
    fun interface PrivacyPolicyConsentProvider {
        fun privacyPolicyConsent(): PrivacyPolicyConsentInterface?
    }

    /**
     * Filled once by onCreate; each event copies it, so per-event keys never carry over to the
     * next event.
     */
    private val baseContext = LinkedHashMap<String, Any>()
    /**
     * Events seen before startSession, kept in arrival order.
     */
    private val pendingEvents = ArrayList<Event>()
    /**
     * Stays null until startSession; each later call replaces it.
     */
    private var sessionId: String? = null

    fun onCreate(context: Context) {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        baseContext["bundle_identifier"] = context.packageName
        baseContext["app_version"] = packageInfo.versionName ?: ""
        baseContext["device_type"] = context.getString(R.string.richie_http_event_device_type)
        baseContext["os_version"] = Build.VERSION.RELEASE ?: ""
        baseContext["device_model"] = Build.MODEL ?: ""
        baseContext["user_agent"] = userAgent
        userIdentifier?.let { baseContext["user_id"] = it }
        // Put last, so a static attribute with the same name as a device or app key, such as
        // app_version, replaces it.
        staticAttributes?.let { baseContext.putAll(it) }
    }

    @Synchronized
    fun startSession() {
        // The session-start event goes first, then the waiting events; they get the new session id
        // and a timestamp taken now, not when they happened.
        sessionId = UUID.randomUUID().toString()
        send(Event.create(LibraryEventKeys.EVENT_DID_START_SESSION))
        pendingEvents.forEach { send(it) }
        pendingEvents.clear()
    }

    @Synchronized
    override fun onEvent(event: Event) {
        if (sessionId == null) pendingEvents.add(event) else send(event)
    }

    private fun send(event: Event) {
        // An event name with no configured requests, or a configuration without an events map,
        // sends nothing.
        val requests = configuration.events?.get(event.name) ?: return
        // Read once per event, so attribute filtering and request gating agree.
        val consent = privacyPolicyConsentProvider.privacyPolicyConsent()
        val context = eventContext(event, consent)
        for (request in requests) {
            val requiredConsent = request.requiredPrivacyPolicyConsentKey
            // A request naming a consent key is skipped when consent is unknown or not given for
            // that key.
            if (requiredConsent != null && consent?.hasPrivacyConsentForKey(requiredConsent) != true) continue
            // A failing request is logged, and the event's other requests still go out.
            try {
                queue(request, context)
            } catch (e: Exception) {
                Log.warn("Could not send analytics event ${event.name}: $e")
            }
        }
    }

    private fun eventContext(event: Event, consent: PrivacyPolicyConsentInterface?): MutableMap<String, Any> {
        val context = LinkedHashMap<String, Any>(baseContext)
        context["event_name"] = event.name
        context["timestamp"] = timestampFormat().format(Date())
        sessionId?.let { context["session_id"] = it }
        // Null attributes are dropped. Attributes come after event_name, timestamp and session_id,
        // so an attribute with one of those names wins.
        event.attributes.forEach { (key, value) -> if (value != null) context[key] = value }
        // Removes every key listed for a consent not given, including base values and attributes
        // of the same name.
        configuration.consentKeys.forEach { key ->
            if (consent?.hasPrivacyConsentForKey(key) != true) configuration.attributesForConsentKey(key).forEach { context.remove(it) }
        }
        // Bound parameters always get a consent object; when none is known, it answers false for
        // every key.
        val consents = consent ?: object : PrivacyPolicyConsentInterface {
            override fun hasPrivacyConsentForKey(key: String): Boolean = false
        }
        // Run last, so they can read or overwrite anything set above.
        configuration.boundParameters?.forEach { it.injectIntoContext(context, consents) }
        return context
    }

    private fun queue(request: HttpAnalyticsEvent, context: Map<String, Any>) {
        // A missing URL template, or a rendered string that gives no URL, queues nothing and logs
        // nothing.
        val url = URLDownload.getUrlFromString(urlCompiler.compile(request.url ?: return).execute(context)) ?: return
        val download = downloadQueue.urlDownloadFactory.downloadToMemory(url)
        // "get" in any case gives GET; any other value becomes POST.
        download.setRequestMethod(if (request.method.equals("GET", ignoreCase = true)) URLDownload.RequestMethod.GET else URLDownload.RequestMethod.POST)
        // Header values are rendered like the body text, and entries with a null name are skipped.
        request.headers?.forEach { (name, value) -> if (name != null) download.setRequestHeader(name, render(value, context)) }
        download.setRequestHeader("User-Agent", userAgent)
        when (request.getOutputMode()) {
            HttpAnalyticsEvent.OutputMode.JSON -> {
                download.setContentType("application/json")
                download.setBytesToUpload(jsonCompiler.compile(request.bodyJson).execute(JsonificatorContext(context)).toByteArray())
            }
            HttpAnalyticsEvent.OutputMode.FORM -> {
                download.setContentType("application/x-www-form-urlencoded")
                // Names and rendered values are URL-encoded and joined with "&", e.g. a -> "x y"
                // becomes "a=x+y".
                val form = request.bodyParameters.orEmpty().entries.filter { it.key != null }.joinToString("&") { (name, value) ->
                    URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(render(value, context), "UTF-8")
                }
                download.setBytesToUpload(form.toByteArray())
            }
            // A TEXT request without a body uploads nothing.
            HttpAnalyticsEvent.OutputMode.TEXT -> request.body?.let { download.setBytesToUpload(render(it, context).toByteArray()) }
        }
        if (isDebugLoggingEnabled) Log.debug { "Analytics request ${download.requestMethodString()} $url" }
        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                // Integer division tests for 2xx: 204 / 100 = 2 passes, while 304 / 100 = 3 is
                // logged. Failures are only logged.
                if (!success || download.httpStatusCode / 100 != 2) Log.warn("Analytics request to $url failed: ${download.httpStatusCode} $error")
            }
        })
        downloadQueue.queueDownload(download)
    }

    /**
     * Compiles the template again on each call.
     */
    private fun render(template: String, context: Map<String, Any>): String = textCompiler.compile(template).execute(context)

    /**
     * A new formatter per call, since SimpleDateFormat holds state that calls would otherwise
     * share.
     */
    private fun timestampFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }

    private companion object {
        /**
         * Missing keys render empty, and values go in without HTML escaping.
         */
        val textCompiler: Mustache.Compiler = Mustache.compiler().defaultValue("").escapeHTML(false)
        /** Values put into URLs are URL-encoded. */
        val urlCompiler: Mustache.Compiler = Mustache.compiler().defaultValue("").withEscaper { URLEncoder.encode(it, "UTF-8") }
        /**
         * Missing keys render as the JSON literal null, and values are inserted unescaped.
         */
        val jsonCompiler: Mustache.Compiler = Mustache.compiler().defaultValue("null").escapeHTML(false)
    }
}
