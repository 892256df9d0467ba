/*
 * Supplies library URLs from two config sources: the license URL comes from the book library
 * appconfig wrapper, and the prefix URLs come from the shared appconfig store.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.audiobooks.ExternalUrlProvider
import fi.selbenix.common.Optional
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.promise.ProviderCurrentValueWrapper

import java.net.URL

class BookLibraryUrlProvider(private val appconfigStore: AppconfigStore) : ExternalUrlProvider {

	private val bookLibraryAppconfig: ProviderCurrentValueWrapper<Optional<BookLibraryAppconfig>> =
		Provider.bookLibraryAppconfig

	/**
	 * Null when the wrapper has no current value or its Optional is empty.
	 */
	override fun getLicenseUrl(): URL? = bookLibraryAppconfig.value?.value?.licenseUrl

	/**
	 * Read on every call, so this is null until the store holds an appconfig.
	 */
	internal fun getBookPrefixUrl(): URL? = appconfigStore.appconfig?.bookPrefixUrl

	internal fun getAlbumPrefixUrl(): URL? = appconfigStore.appconfig?.albumPrefixUrl

	internal fun getPlaylistPrefixUrl(): URL? = appconfigStore.appconfig?.playlistPrefixUrl

}
