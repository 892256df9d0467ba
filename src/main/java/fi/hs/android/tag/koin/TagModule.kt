package fi.hs.android.tag.koin

import fi.hs.android.common.api.providers.CardProvider
import fi.hs.android.common.koin.snapModule

val tagModule = snapModule {
  // single methods create a singleton instance of the object, that is reused
  // for each get() call
  single { DelegateProvider(get()) }
  // CardProvider.Tag resolves to the same DelegateProvider singleton, so both lookups share one
  // instance.
  single<CardProvider.Tag> { get<DelegateProvider>() }
}
