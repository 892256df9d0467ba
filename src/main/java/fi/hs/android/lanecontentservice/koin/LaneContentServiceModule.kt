/*
 * Wires the lane content service into a dependency module and supplies the factory functions its
 * singletons use. Picture URLs are chosen by picture type: BoaPicture URLs come from the remote
 * picture config, and FacsimilePicture URLs come from the edition cover provider reached through
 * FacsimileManager. Issue and facsimile creation also run inside FacsimileManager.observable, so
 * FacsimileManager is the shared dependency of both the picture and the issue paths.
 */
package fi.hs.android.lanecontentservice.koin

import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeDialogs
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.issue.PictureUrlProvider
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.api.model.Facsimile
import fi.hs.android.common.api.model.FacsimilePicture
import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.api.model.IssueCreator
import fi.hs.android.common.api.model.Picture
import fi.hs.android.common.api.model.RawFacsimile
import fi.hs.android.common.api.model.RawIssue
import fi.hs.android.common.laneContentService.RichieTokenProviderFactory
import fi.hs.android.lanecontentservice.LcDownloaderFactory
import fi.hs.android.lanecontentservice.MaggioUtils
import fi.hs.android.lanecontentservice.R
import fi.hs.android.lanecontentservice.edition.EditionOpener
import fi.hs.android.lanecontentservice.edition.editionContentUtils
import fi.hs.android.lanecontentservice.facsimile.FacsimileManager
import fi.hs.android.lanecontentservice.facsimile.FacsimileOpener
import fi.hs.android.lanecontentservice.laneContentService
import fi.hs.android.lanecontentservice.listener.LcDownloadNotificationHandler
import fi.hs.android.lanecontentservice.open.LcOpenerHolder
import org.koin.android.ext.koin.androidApplication
import fi.selbenix.editions.EditionDisplayInfoProvider
import fi.selbenix.editions.Editions
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import java.util.UUID
import kotlin.math.max

/**
 * This is a getter, so each read builds a new module rather than returning a stored one.
 */
val laneContentServiceModule: SnapModule
    get() = snapModule {
        single<PictureUrlProvider> { createPictureUrlProvider(get(), get()) }

        single<IssueCreator> { createIssueCreator(facsimileManager = get()) }

        // The token provider is built with facsimileDialogAction as its dialog callback, and the
        // app id is read from string resources when this singleton is created.
        single {
            FacsimileManager(
                androidApplication(),
                androidApplication().getString(R.string.richie_app_id),
                get<RichieTokenProviderFactory>().tokenProvider(facsimileDialogAction),
                get()
            )
        }
        single { laneContentService(get<Observable<RemoteConfig>>(), get()) }
        single { MaggioUtils(get(), get(), get()) }
        single { LcDownloadNotificationHandler(get<Observable<RemoteConfig>>(), androidApplication(), get(), get()) }
        single {
            LcOpenerHolder(
                EditionOpener(androidApplication(), get(), get()),
                FacsimileOpener(androidApplication(), get(), get()),
            )
        }
        single { editionContentUtils(get()) }
        single { LcDownloaderFactory(androidApplication(), get(), get(), get(), get()) }
    }

/**
 * Asked when the e-paper has no access or entitlements: a logged-out user is asked to log in, a
 * logged-in one is told the digital subscription is needed.
 */
private val facsimileDialogAction: (Safe, SafeDialogs, UUID) -> Unit = { safe, dialogs, _ ->
    if (!safe.isLoggedIn) dialogs.showLoginRequiredDialog() else dialogs.showDigiRequiredDialog(true)
}

/**
 * Returns an anonymous IssueCreator whose results are computed inside facsimileManager.observable
 * from the current Editions value.
 */
fun createIssueCreator(facsimileManager: FacsimileManager): IssueCreator {
    return object : IssueCreator {
        override fun create(raw: List<RawIssue>): Observable<List<Issue>> {
            // Each raw issue maps to exactly one Issue in the same order, so an empty list gives
            // an empty list.
            return facsimileManager.observable { editions ->
                raw.map { issue ->
                    createIssue(issue)
                }
            }
        }

        /**
         * Reads the observable's current value instead of subscribing, so the caller gets a
         * one-off snapshot.
         */
        override fun createFacsimile(raw: RawFacsimile): Facsimile? {
            return facsimileManager.observable { editions ->
                editions.editionDisplayInfoProvider.createFacsimile(raw)
            }.value
        }

        /**
         * A uuid with no display info yields null instead of a facsimile; otherwise the uuid, raw
         * data and display info go to FacsimileImpl.create.
         */
        fun EditionDisplayInfoProvider.createFacsimile(raw: RawFacsimile): Facsimile? {
            val uuid: UUID = raw.uuid
            val displayInfo = displayInfoForEdition(uuid) ?: return null
            return FacsimileImpl.create(uuid, raw, displayInfo)
        }
    }
}

fun createPictureUrlProvider(remoteConfigComponent: Observable<RemoteConfig>, facsimileManager: FacsimileManager): PictureUrlProvider {
    return object : PictureUrlProvider {
        /**
         * The picture section is derived once and shared by both the BoaPicture helper and the
         * facsimile helper, so both follow the same remote config.
         */
        private val pictureConfig: Observable<RemoteConfig.Picture> = remoteConfigComponent.map { it.picture }

        /**
         * Groups the BoaPicture sizing functions, each mapped from the current picture config.
         */
        private val forBoa = object {
            fun get(picture: BoaPicture): Observable<String?> = pictureConfig.map { pictureConfig ->
                pictureConfig.getDefaultUrl(picture.url)
            }

            fun byHeight(picture: BoaPicture, height: Int): Observable<String?> = byHeight(picture.ratio, picture.url, height)

            // A missing ratio yields null. Otherwise the height is divided by the ratio and
            // truncated to get the width passed to getFinalUrl. For example, height 300 with ratio
            // 1.5 requests width 200, and height 100 with ratio 3.0 requests 33.
            fun byHeight(ratio: Double?, url: String?, height: Int): Observable<String?> = pictureConfig.map {
                if (ratio == null) null else it.getFinalUrl(url, (height / ratio).toInt())
            }

            fun byWidth(picture: BoaPicture, width: Int): Observable<String?> = pictureConfig.map { pictureConfig ->
                pictureConfig.getFinalUrl(picture.url, width)
            }

            fun fill(picture: BoaPicture, width: Int, height: Int): Observable<String?> = fill(picture.ratio, picture.url, width, height)

            // Requests the larger of the given width and the width implied by height and ratio.
            // For example, width 400, height 300 and ratio 1.5 give max(200, 400) = 400, so the
            // requested width meets both demands. A null ratio yields null.
            fun fill(ratio: Double?, url: String?, width: Int, height: Int): Observable<String?> = pictureConfig.map {
                if (ratio == null) {
                    null
                } else {
                    val target = (height / ratio).toInt()
                    it.getFinalUrl(url, max(target, width))
                }
            }

            // Makes the same request as byWidth: getFinalUrl with the picture url and width.
            fun squareByWidth(picture: BoaPicture, width: Int): Observable<String?> = pictureConfig.map { pictureConfig ->
                pictureConfig.getFinalUrl(picture.url, width)
            }
        }

        private val forFacsimile = FacsimilePictureUrlProvider(
            pictureConfig = pictureConfig,
            facsimileManager = facsimileManager,
        )

        /**
         * Every override routes through the dispatching get below, with its size arguments
         * captured in one lambda for each picture type.
         */
        override fun get(picture: Picture): Observable<String?> = get(picture, forBoa::get, forFacsimile::get)

        override fun byHeight(picture: Picture, height: Int): Observable<String?> = get(
            picture,
            { forBoa.byHeight(picture = it, height = height) },
            { forFacsimile.byHeight(picture = it, height = height) },
        )

        override fun byWidth(picture: Picture, width: Int): Observable<String?> = get(
            picture,
            { forBoa.byWidth(picture = it, width = width) },
            { forFacsimile.byWidth(picture = it, width = width) },
        )

        override fun fill(picture: Picture, width: Int, height: Int): Observable<String?> = get(
            picture,
            { forBoa.fill(picture = it, width = width, height = height) },
            { forFacsimile.fill(picture = it, width = width, height = height) },
        )

        override fun squareByWidth(picture: Picture, width: Int): Observable<String?> = get(
            picture,
            { forBoa.squareByWidth(picture = it, width = width) },
            { forFacsimile.squareByWidth(picture = it, width = width) },
        )

        // Dispatches on the picture type; unknown picture types yield no url.
        fun get(
            picture: Picture,
            forBoa: (BoaPicture) -> Observable<String?>,
            forFacsimile: (FacsimilePicture) -> Observable<String?>,
        ): Observable<String?> {
            return when (picture) {
                is BoaPicture -> forBoa(picture)
                is FacsimilePicture -> forFacsimile(picture)
                else -> immutableObservable(null)
            }
        }
    }
}

/**
 * Pairs the picture's uuid with the Editions that FacsimileManager.observable supplies, so body
 * sees both without looking the uuid up itself.
 */
fun <T> FacsimileManager.withEditionsAndUuid(picture: FacsimilePicture, body: (Editions, UUID) -> T): Observable<T> =
    observable { editions -> body(editions, picture.uuid) }
