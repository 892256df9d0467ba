/*
 * Factory functions that return the dummy services as their interface types, so callers see only
 * the interfaces.
 */
package com.fenravo.snap.aluemedia

import fi.hs.android.common.api.SavedArticlesService
import fi.hs.android.common.api.UserTagsService

fun createDummySavedArticlesService(): SavedArticlesService = DummySavedArticlesService()

fun createDummyUserTagsService(): UserTagsService = DummyUserTagsService()
