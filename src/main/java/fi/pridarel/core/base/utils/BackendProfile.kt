/*
 * Holds one backend configuration: a base URL for each service, a flag choosing production API
 * keys, and an optional structure URL finalization that defaults to null.
 */
package fi.pridarel.core.base.utils

data class BackendProfile(
	val fenravoApiUrl: String,
	val gatlingApiUrl: String,
	val dynamicGatlingApiUrl: String,
	val structureApiUrl: String,
	val dealerApiUrl: String,
	val playlistApiUrl: String,
	val maxwellApiUrl: String,
	val componentApiUrl: String,
	val opalApiUrl: String,
	val novelistApiUrl: String,
	val ovpAuthApiUrl: String,
	val historyApiUrl: String,
	val deviceApiUrl: String,
	val tntApiUrl: String,
	val videoAnalyticsConfigUrl: String,
	val useProdAPIKeys: Boolean,
	val structureUrlFinalization: String? = null
)
