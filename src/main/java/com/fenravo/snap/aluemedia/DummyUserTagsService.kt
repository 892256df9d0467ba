/*
 * Provides a UserTagsService with DummyUserStateService's empty, ignore-everything behaviour.
 */
package com.fenravo.snap.aluemedia

import fi.hs.android.common.api.UserTagsService

class DummyUserTagsService : DummyUserStateService(), UserTagsService
