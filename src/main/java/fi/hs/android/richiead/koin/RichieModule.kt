package fi.hs.android.richiead.koin

import com.fenravo.android.koin.snapModule
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.richiead.R
import fi.hs.android.richiead.RichieAdCacheViewModel
import fi.selbenix.ads.AdManager
import fi.selbenix.ads.AppdataNetworking
import fi.selbenix.common.StorageOption
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel

/**
 * The Richie slot-ad manager shared by the article and edition pagers, and the per-screen cache of
 * the ad flights they show.
 */
val richieModule = snapModule {
    single {
        AdManager(
            androidApplication(),
            androidApplication().getString(R.string.richie_app_id),
            StorageOption.INTERNAL,
            AppdataNetworking(androidApplication()),
            get<BuildConfigProvider>().buildType == BuildConfigProvider.BuildType.RELEASE
        )
    }
    viewModel { RichieAdCacheViewModel() }
}
