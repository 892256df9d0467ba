/*
 * Registers both media adapter factories as Koin view models and gives activities lazy holders
 * that fetch them with their definition parameters.
 */
package fi.hs.android.mediagallery.koin

import androidx.activity.ComponentActivity
import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import fi.hs.android.common.api.EditionId
import fi.hs.android.mediagallery.EditionMediaAdapterFactory
import fi.hs.android.mediagallery.NormalMediaAdapterFactory
import kotlin.LazyThreadSafetyMode.NONE
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

val mediaGalleryModule: SnapModule
    get() = snapModule {
        viewModel(definition = NormalMediaAdapterDefinition)
        viewModel(definition = EditionMediaAdapterDefinition)
    }

/**
 * The id lambda runs only when the holder is first read. `NONE` skips synchronisation, so the
 * holder should be read from one thread.
 */
fun ComponentActivity.normalMediaAdapterHolder(articleId: () -> String) = lazy(NONE) {
    getViewModel<NormalMediaAdapterFactory>(parameters = { parametersOf(articleId()) })
}

fun ComponentActivity.editionMediaAdapterHolder(
    articleId: () -> String,
    editionId: () -> EditionId,
) =
    lazy(NONE) {
        // The parameter order must match the destructuring in `EditionMediaAdapterDefinition`.
        getViewModel<EditionMediaAdapterFactory>(parameters = { parametersOf(articleId(), editionId()) })
    }
