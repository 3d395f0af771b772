/*
 * Adapts observeProjects to a FlowableOnSubscribe by relaying its items, error and completion to
 * the emitter. Setting the inner subscription as the emitter's disposable ends it when the outer
 * stream is disposed.
 */
package core.datalayer.local

import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/** Emits the stored projects of [data] ([ProjectData.observeProjects], no search), again after each change when [live]. */
class ProjectsEmitter(private val data: ProjectData, private val live: Boolean) : FlowableOnSubscribe<List<Project>> {
    override fun subscribe(emitter: FlowableEmitter<List<Project>>) {
        emitter.setDisposable(data.observeProjects(live, null).subscribe(emitter::onNext, emitter::onError, emitter::onComplete))
    }
}
