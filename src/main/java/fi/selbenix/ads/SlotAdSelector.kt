/*
 * Runs a JavaScript ad selector inside an embedded Duktape engine and turns each slot-ad call into
 * evaluated script text. Setup exposes a bridge object that lets the script read and write global
 * parameters in the key-value store. It then evaluates the given script and keeps one selector
 * instance in the global as. Script errors are logged rather than thrown, and without an engine
 * every call does nothing.
 */
package fi.selbenix.ads

import com.squareup.duktape.Duktape
import fi.selbenix.ads.interfaces.ISlotAdSelector
import fi.selbenix.ads.interfaces.ReadWriteKeyValueStore
import fi.selbenix.common.Log

class SlotAdSelector(
    adSelectorJavascript: String,
    globalParameters: ReadWriteKeyValueStore
) : ISlotAdSelector {
    /**
     * Null when the engine failed to load or after release; every call then does nothing and the
     * getters return null.
     */
    private var duktape: Duktape?

    interface AdSelectorJavaInterface {
        fun setRichieGlobalParams(key: String?, value: String?, maxAge: Int)
        fun richieGlobalParams(key: String?): String?
    }

    init {
        duktape = try {
            Duktape.create()
        } catch (e: java.lang.Error) {
            Log.error("Could not load Duktape. Slot ads are effectively disabled.")
            Log.error(e)
            null
        }

        val javaObject = object : AdSelectorJavaInterface {
            override fun setRichieGlobalParams(key: String?, value: String?, maxAge: Int) {
                key?.let {
                    // A positive maxAge is passed on as the entry's lifetime; zero or negative
                    // stores the value without one, and a null key is ignored.
                    if (maxAge > 0) {
                        globalParameters.set(it, value, maxAge)
                    } else {
                        globalParameters.set(it, value)
                    }
                }
            }

            override fun richieGlobalParams(key: String?): String? {
                return key?.let { globalParameters.get(it) }
            }
        }

        // The bridge is installed before the script is evaluated, so code that runs while the
        // script loads can already reach it under window.
        duktape?.set("window", AdSelectorJavaInterface::class.java, javaObject)
        duktape?.evaluate(adSelectorJavascript)
        // Every later call goes through this global as, so it must exist before setState, getAd or
        // the others are used.
        duktape?.evaluate("var as = adSelector.getInstance()")
    }

    // Escapes a value for use inside a quoted JavaScript string literal
    private fun String.escapeJs(): String = this
        .replace("\\", "\\\\")
        .replace("'", "\\'")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\u2028", "\\u2028")
        .replace("\u2029", "\\u2029")

    override fun release() {
        if (duktape != null) {
            duktape?.close()
            duktape = null
        }
    }

    override fun setState(state: String) {
        try {
            // Values are put inside quoted literals after escaping, so a state such as it's
            // becomes 'it\'s' and cannot end the literal early.
            duktape?.evaluate("as.setState('${state.escapeJs()}')")
        } catch (e: Exception) {
            Log.error(e)
        }
    }

    override fun enableAd(identifier: String) {
        Log.debug { "Enabling ad: $identifier" }
        try {
            duktape?.evaluate("as.enableAd(\"${identifier.escapeJs()}\")")
        } catch (e: Exception) {
            Log.error(e)
        }
    }

    override fun getAdList(): String? {
        var result: String? = null
        try {
            // JSON.stringify makes the engine hand back a string rather than a script object.
            result = duktape?.evaluate("JSON.stringify(as.getAdList())") as String
        } catch (e: Exception) {
            Log.error(e)
        }
        return result
    }

    override fun getAd(slot: String): String? {
        Log.debug { "slot: $slot" }
        // Builds a script object literal; the slot top gives {"slotName":"top"}.
        val arguments = "{\"slotName\":\"${slot.escapeJs()}\"}"
        var result: String? = null
        try {
            duktape?.let {
                val response = it.evaluate("JSON.stringify(as.getAd($arguments))")
                if (response != null) {
                    result = response as String
                }
            }
        } catch (e: Exception) {
            Log.error(e)
        }
        return result
    }

    override fun adDidDisplay(adIdentifier: String, slotName: String) {
        Log.debug { "$adIdentifier, $slotName" }
        try {
            duktape?.evaluate("as.didShowAdForSlot('${adIdentifier.escapeJs()}', '${slotName.escapeJs()}')")
        } catch (e: Exception) {
            Log.error(e)
        }
    }

    override fun adDidNotDisplay(adIdentifier: String, slotName: String) {
        Log.debug { "$adIdentifier, $slotName" }
        try {
            duktape?.evaluate("as.didNotShowAdForSlot('${adIdentifier.escapeJs()}', '${slotName.escapeJs()}')")
        } catch (e: Exception) {
            Log.error(e)
        }
    }

    override fun getState(): String? {
        var result: String? = null
        try {
            result = duktape?.evaluate("JSON.stringify(as.getState())") as String
        } catch (e: Exception) {
            Log.error(e)
        }
        return result
    }
}
