package fi.pridarel.googlecast.service

import android.graphics.Bitmap

import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.player2.data.Ad
import fi.pridarel.player2.data.Progress

/**
 * Container class for notification stuff
 */
open class NotificationMetadata(val notificationState: Int,
                                val bitmap: Bitmap?,
                                val mediaXml: MediaXml,
                                val progress: Progress,
                                val ad: Ad)
