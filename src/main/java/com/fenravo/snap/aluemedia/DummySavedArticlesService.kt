/*
 * Provides a SavedArticlesService that inherits DummyUserStateService's empty, do-nothing
 * behaviour.
 */
package com.fenravo.snap.aluemedia

import fi.hs.android.common.api.SavedArticlesService

class DummySavedArticlesService : DummyUserStateService(), SavedArticlesService
