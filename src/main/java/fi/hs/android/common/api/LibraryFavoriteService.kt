/*
 * A user state service whose string ids hold library favorites.
 */
package fi.hs.android.common.api

interface LibraryFavoriteService : UserStateService
