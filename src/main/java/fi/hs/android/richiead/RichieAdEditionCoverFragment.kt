/*
 * Shows an edition cover: a full-size ad above the edition date text. createFragment sets
 * editionDate and pageIndex. onCreateView replaces the base view creation: it builds an AdView,
 * configures it from the cached flight, and stores it in adView. Storing it there lets the base
 * class report its visibility and dispose it in onDestroy.
 */
package fi.hs.android.richiead

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.fenravo.android.extensions.argumentString
import fi.hs.android.richiead.databinding.RichieadFrontpageAdFragmentBinding
import fi.selbenix.ads.AdView

public class RichieAdEditionCoverFragment : RichieAdFragment() {

  public companion object {
    public fun createFragment(editionDate: String, pageIndex: Int): RichieAdEditionCoverFragment {
      return RichieAdEditionCoverFragment().apply {
        this.editionDate = editionDate
        this.pageIndex = pageIndex
      }
    }
  }

  public var editionDate: String by argumentString()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val context = inflater.context
    val binding = RichieadFrontpageAdFragmentBinding.inflate(inflater, container, false)
    val newAdView = AdView(context).apply {
      layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT
      )
    }

    loadAd(newAdView, pageIndex)

    binding.adContainer.addView(newAdView)
    this.adView = newAdView
    binding.coverDate.text = editionDate
    return binding.root
  }
}
