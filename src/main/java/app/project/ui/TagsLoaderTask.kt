/*
 * Fills the customer and login inputs of a project form with autocomplete suggestions taken from
 * the locally cached tags. Invoking the task reads the tags off the main thread, then sets a
 * dropdown adapter on each matching input on the main thread. The returned Disposable is how the
 * caller stops a pending load.
 */
package app.project.ui

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import app.client.lib.android.interfaces.base.AppController
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory
import com.talrerel.osmose.core.model.objects.runtime.Project
import core.datalayer.DataCache
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Loads the customers and logins of the stored projects and offers them as suggestions to the
 * customer and seller inputs of [project]'s form.
 */
class TagsLoaderTask(
    private val context: Context?,
    private val project: Project,
    private val inputs: Map<InputType, EditText>,
    private val host: AppController
) : () -> Disposable {
    /**
     * The empty error consumer swallows a failed tag read, so the inputs are simply left without
     * suggestions.
     */
    override fun invoke(): Disposable = Single.fromCallable {
        val tags = DataCache.instance.getLocalTags()
        // Only inputs that are AutoCompleteTextViews get an adapter. With a null context the
        // lambda returns at the first such input, so no input gets one.
        mapOf(
            InputType.CUSTOMER to tags.names(ProjectTagCategory.CUSTOMER_NAME),
            InputType.LOGIN to tags.names(ProjectTagCategory.USER_LOGIN)
        )
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ suggestions ->
        for ((type, names) in suggestions) {
            (inputs[type] as? AutoCompleteTextView)?.setAdapter(
                ArrayAdapter(context ?: return@subscribe, android.R.layout.simple_dropdown_item_1line, names)
            )
        }
    }, { })
}
