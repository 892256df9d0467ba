/*
 * Reads consent flags and a stored DRM device id from one private SharedPreferences file. Every
 * consent getter goes through isFlagSet with a default of false, so a consent that was never
 * written reads as not given. No method in this class writes the consent keys; only the device id
 * is written, through setDeviceIdForDRM, and read back by getDeviceIdForDRM.
 */
package fi.pridarel.core.base.utils.helpers

import android.content.Context

class PreferenceFlagManager {

    companion object {
        private val FILE_NAME = "preferenceFlagManager.Preferences"
        private val KEY_CONSENT_SPAD = "pref-consent-spad"
        private val KEY_CONSENT_SPPD = "pref-consent-sppd"
        private val KEY_CONSENT_SPCX = "pref-consent-spcx"
        private val KEY_CONSENT_SPAM = "pref-consent-spam"
        private val KEY_CONSENT_SPMA = "pref-consent-spma"
        private val KEY_CONSENT_PURPOSE1 = "pref-consent-purpose1"
        private val KEY_DEVICE_ID_FOR_DRM = "pref-DEVICE_ID_FOR_DRM"

        /**
         * Any key can be passed, and isSetIfNull is returned when the key is absent. If the key
         * holds a non-boolean value, getBoolean throws ClassCastException.
         */
        fun isFlagSet(context: Context, flag: String, isSetIfNull: Boolean): Boolean {
            return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(flag, isSetIfNull)
        }

        fun getSPADConsent(context: Context) : Boolean {
            return isFlagSet(context, KEY_CONSENT_SPAD, false)
        }

        fun getSPPDConsent(context: Context) : Boolean {
            return isFlagSet(context, KEY_CONSENT_SPPD, false)
        }

        fun getSPCXConsent(context: Context) : Boolean {
            return isFlagSet(context, KEY_CONSENT_SPCX, false)
        }

        fun getSPAMConsent(context: Context) : Boolean {
            return isFlagSet(context, KEY_CONSENT_SPAM, false)
        }

        fun getSPMAConsent(context: Context) : Boolean {
            return isFlagSet(context, KEY_CONSENT_SPMA, false)
        }

        fun getPurpose1Consent(context: Context) : Boolean {
            return isFlagSet(context, KEY_CONSENT_PURPOSE1, false)
        }

        /**
         * apply() updates the in-memory preferences at once and writes to disk in the background,
         * so a read right after this sees the new id.
         */
        fun setDeviceIdForDRM(context: Context, uuid: String){
            return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(KEY_DEVICE_ID_FOR_DRM, uuid).apply()
        }

        /**
         * Returns null until setDeviceIdForDRM has stored a value.
         */
        fun getDeviceIdForDRM(context: Context) : String? {
            return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY_DEVICE_ID_FOR_DRM,null)
        }

    }
}
