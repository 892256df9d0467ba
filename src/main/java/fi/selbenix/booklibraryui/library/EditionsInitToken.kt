package fi.selbenix.booklibraryui.library

import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.BehaviorSubject

/** Reports how the Editions SDK's initialisation went; the library waits for it. */
class EditionsInitToken {
    enum class InitCompletion {
        WAITING,
        COMPLETED,
        FAILED
    }

    private val subject = BehaviorSubject.createDefault(InitCompletion.WAITING)

    val initCompleted: Observable<InitCompletion> = subject

    fun complete(result: InitCompletion) {
        subject.onNext(result)
    }
}
