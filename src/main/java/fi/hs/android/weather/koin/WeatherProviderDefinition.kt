/*
 * Builds a WeatherProvider for Koin from the database, settings and location provider found in the
 * calling scope; the definition parameters are never read.
 */
package fi.hs.android.weather.koin

import fi.hs.android.common.api.location.LocationProvider
import fi.hs.android.common.api.providers.WeatherProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.database.Database
import fi.hs.android.weather.weatherProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object WeatherProviderDefinition : Function2<Scope, DefinitionParameters, WeatherProvider> {

    /**
     * Each call constructs a new provider through weatherProvider.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): WeatherProvider =
            weatherProvider(scope.get<Database>(), scope.get<Settings>(), scope.get<LocationProvider>())
}
