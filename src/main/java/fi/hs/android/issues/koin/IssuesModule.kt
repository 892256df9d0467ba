/*
 * Registers the issue status service, the issue layout factory and three view models with Koin. It
 * also adds helpers that fetch two of those view models lazily, passing runtime parameters. The
 * helpers must pass parameters in the same order the module's lambdas destructure them.
 */
package fi.hs.android.issues.koin

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import com.squareup.moshi.Moshi
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.api.issue.IssueStatusService
import fi.hs.android.common.api.model.IssueCreator
import fi.hs.android.common.api.network.NetworkMonitor
import fi.hs.android.common.api.providers.IssuesArchiveTab
import fi.hs.android.database.MoshiObservableStorage
import fi.hs.android.database.storage.PreferenceStorage
import fi.hs.android.issues.IssueLayoutDataFactory
import fi.hs.android.issues.IssueStatusServiceImpl
import fi.hs.android.issues.PapersSegment
import fi.hs.android.issues.archive.IssuesArchiveSegment
import fi.hs.android.issues.archive.IssuesArchiveViewModel
import info.ljungqvist.yaol.MutableObservable
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The custom getter runs snapModule on every read, so each access builds a fresh module.
 */
val issuesModule: SnapModule
    get() = snapModule {

        // The three get() calls resolve the Moshi, NetworkMonitor and IssueCreator parameters by
        // type.
        single { createIssuesStatusService(androidContext(), get(), get(), get()) }

        single<IssueLayoutData.Factory> { IssueLayoutDataFactory(get(), get()) }

        viewModel { PapersSegment(get(), get(), get()) }

        // The parameters are destructured by position, so callers must pass the observable first
        // and the anchor second, as issuesArchiveSegment does.
        viewModel { (tabObservable: MutableObservable<IssuesArchiveTab>, anchor: String?) ->
            IssuesArchiveSegment(get(), get(), get(), tabObservable, anchor)
        }

        viewModel { (initialTab: IssuesArchiveTab, anchor: String?) ->
            IssuesArchiveViewModel(initialTab, anchor)
        }

    }

/**
 * Both lambdas run only when the Lazy is first read, not when the delegate is declared.
 */
fun Fragment.issuesArchiveSegment(
    tabObservable: () -> MutableObservable<IssuesArchiveTab>,
    anchor: () -> String?
): Lazy<IssuesArchiveSegment> = viewModel<IssuesArchiveSegment> { parametersOf(tabObservable(), anchor()) }

/**
 * Binds the view model to the activity, with parameters ordered to match the module's
 * destructuring.
 */
fun ComponentActivity.papersArchiveViewModel(
    initialTab: () -> IssuesArchiveTab,
    anchor: () -> String?
): Lazy<IssuesArchiveViewModel> = viewModel<IssuesArchiveViewModel> { parametersOf(initialTab(), anchor()) }

/**
 * Layers preference storage, then Moshi serialisation, then the LoadedStorage wrapper. The
 * trailing lambda turns its argument into a NoEntry failure.
 */
fun createIssuesStatusService(
    context: Context,
    moshi: Moshi,
    networkMonitor: NetworkMonitor,
    issueCreator: IssueCreator
): IssueStatusService = IssueStatusServiceImpl(
    loadedStorage = PreferenceStorage(context, "LoadedIssuesStorage")
        // Loaded issue ids are kept in preferences, starting out empty
        .let { MoshiObservableStorage(it, moshi, networkMonitor) { DbResult.Failure.NoEntry(it) } }
        .let(IssueStatusServiceImpl::LoadedStorage),
    issueCreator = issueCreator
)
