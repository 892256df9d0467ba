@file:JvmName("PapersSegmentKt")

package fi.hs.android.issues

import androidx.fragment.app.Fragment

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Scoped as a ViewModel, so loaded data survives configuration changes.
 */
fun Fragment.papersSegment(): Lazy<PapersSegment> = viewModel<PapersSegment>()
