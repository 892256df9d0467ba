/*
 * Builds backend profiles from fixed base URLs. The production profile is assembled from literal
 * hosts plus two helpers. The variant helper supplies the structure host prefix, and the
 * environment helper supplies the TNT URL, so editing either helper also changes the production
 * profile. Each call returns a new BackendProfile.
 */
package fi.pridarel.core.base.utils

object BackendProfileFactory {
	/**
	 * Maps each variant to its structure host prefix. The exhaustive when stops compiling if a
	 * variant is added without a branch.
	 */
	fun getVariantStructurePath(variant: EnvironmentVariant): String = when(variant) {
		EnvironmentVariant.Supla -> "supla"
		EnvironmentVariant.Ruutu -> "ruutu"
	}

	/**
	 * Only Production selects the production host; Staging gets the staging URL.
	 */
	fun getTNTUrl(environment: TNTEnvironment): String =
		if (environment == TNTEnvironment.Production) {
			"https://tnt-production.media-analytics.example/2020-10-14/"
		} else {
			"https://tnt-staging.media-analytics.example/2020-10-14/"
		}

	/**
	 * The structure host is built from the Ruutu prefix, and structureUrlFinalization stays null.
	 */
	fun getProductionProfile(): BackendProfile {
		return BackendProfile(
			fenravoApiUrl = "https://gateway.media-api.example/",
			gatlingApiUrl = "https://gatling.media-services.example/",
			dynamicGatlingApiUrl = "https://dynamic-gatling.media-services.example/cos/",
			structureApiUrl = "https://${getVariantStructurePath(EnvironmentVariant.Ruutu)}-structure-api.media-services.example/api/",
			dealerApiUrl = "https://prod-dealer.media-commerce.example",
			playlistApiUrl = "https://playlist.media-services.example",
			maxwellApiUrl = "https://prod-maxwell.media-backend.example:8082",
			componentApiUrl = "https://prod-component-api.media-services.example/api/",
			opalApiUrl = "https://opal.media-ovp.example",
			novelistApiUrl = "https://novelist.media-services.example/",
			ovpAuthApiUrl = "https://auth-api.media-ovp.example",
			historyApiUrl = "https://history-api.media-ovp.example",
			deviceApiUrl = "https://device-api.media-ovp.example",
			tntApiUrl = getTNTUrl(TNTEnvironment.Production),
			videoAnalyticsConfigUrl = "https://sf.media-ovp.example",
			useProdAPIKeys = true,
		)
	}

	enum class EnvironmentVariant {
		Supla, Ruutu
	}

	enum class TNTEnvironment {
		Staging, Production
	}
}
