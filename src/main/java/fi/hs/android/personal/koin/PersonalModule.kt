package fi.hs.android.personal.koin

import com.fenravo.android.koin.snapModule
import fi.hs.android.personal.interest.PersonalInterestsSegment
import org.koin.androidx.viewmodel.dsl.viewModel

/**
 * The personal interests screen's list (intro card and interest selection).
 */
val personalModule = snapModule {

    viewModel { PersonalInterestsSegment(get()) }
}
