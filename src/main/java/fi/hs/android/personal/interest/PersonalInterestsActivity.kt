package fi.hs.android.personal.interest

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.hs.android.common.ui.SnapActivity
import fi.hs.android.personal.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Lets the user choose the topics of the personal feed: the intro card and the interest selection.
 * The bottom button stores the checked interests and closes the screen.
 */
class PersonalInterestsActivity : SnapActivity(R.layout.personal_interests_activity) {

    private val segment: PersonalInterestsSegment by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useToolbarAsBack()
        findViewById<RecyclerView>(R.id.personalInterestsList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = segment.adapter()
        }
        findViewById<View>(R.id.personalInterestsDoneButton).setOnClickListener {
            settings.personalInterestsTags = segment.selectionSegment.subscribedTags.value
            settings.isPersonalInterestsDone = true
            finish()
        }
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, PersonalInterestsActivity::class.java)
    }
}
