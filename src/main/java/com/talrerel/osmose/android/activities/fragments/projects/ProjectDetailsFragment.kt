/*
 * Shows the details of one project, looked up by id in the project data cache, with delete and 3D
 * buttons, editable inputs, the main photo, optional tags and tag suggestions. On attach it picks
 * a project controller by opening mode, registers itself as listener and makes sure the selected
 * project data is ready; on detach it unregisters. Input edits are written back to the store on
 * stop. Deletion and refresh both end by asking the controller to close the details.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.project.ui.InputType
import app.project.ui.SuggestionType
import app.project.ui.addInputs
import app.project.ui.addTags
import app.project.ui.saveTag
import app.project.ui.updateCreationInfo
import app.core.model.creation.CreationInfo
import java.util.Date
import app.project.ui.TagsLoaderTask
import app.project.ui.ViewUtils
import com.google.android.gms.internal.measurement.ScreenHelpers.glideOptions
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.helpers.views.createButton
import com.talrerel.osmose.android.helpers.views.string
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import com.talrerel.osmose.android.interfaces.controllers.ProjectListener
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import core.datalayer.DataCache
import core.datalayer.local.ProjectData
import com.talrerel.osmose.core.model.objects.runtime.Project
import app.core.model.PhotoStyle

class ProjectDetailsFragment : BaseFragment<ProjectDetailsFragment.ProjectHolder>(), ProjectListener {
	private var appProjectController : AppProjectController? = null

	/**
	 * Resolved once, on first use, from the "PROJECT_KEY" argument; the !! throws if no project
	 * with that id is stored at that moment, and later changes to the store do not replace this
	 * instance.
	 */
	private val project by lazy {
		(DataCache.instance.getData(DataCache.DataLayerType.PROJECTS) as ProjectData)
			.findProject(requireArguments().getLong("PROJECT_KEY"))!!
	}

	/**
	 * Both back and up navigation clear the tags and then return false.
	 */
	override fun onBackPressed(): Boolean {
		closeTags()
		return false
	}

	override fun onNavigateUp(): Boolean {
		closeTags()
		return false
	}

	/* Empties and hides the tags layout. */
	private fun closeTags() {
		runWithViewContent {
			tagsContainer.removeAllViews()
			tagsLayout.visibility = View.GONE
		}
	}

	/**
	 * Reached after a deletion started by the delete button; the details screen is then closed
	 * through the controller.
	 */
	override fun onProjectDeleted(deletedProject: Project) {
		appProjectController!!.closeProjectDetails()
	}

	override fun createViewHolder(root: View) = ProjectHolder(root)

	// ----- Lifecycle ----- //

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The controller key follows the opening mode: DRAWER uses PROJECTS_IN_DRAWER, any other
		// mode uses PROJECTS_IN_ACTIVITY.
		appProjectController =
			controllerProvider!!.getController(
				if (openingMode == BaseFragment.OpeningMode.DRAWER) ControllerKey.PROJECTS_IN_DRAWER
				else ControllerKey.PROJECTS_IN_ACTIVITY
			) as AppProjectController
		if (appProjectController == null) {
			throw ClassCastException(
				requireActivity().localClassName + " must implement AppProjectController"
			)
		}
		appProjectController!!.addListener(this)
		// If selecting the project data reports false, the selected project is loaded instead,
		// passing the opening mode.
		appProjectController!!.let { if (!it.selectProjectData()) it.loadSelectedProject(openingMode) }
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
		val view = inflater.inflate(R.layout.fragment_project_details, container, false)
		bindViewContainer(view, state)
		runWithViewContent {
			// Display the delete button.
			buttonsContainer.addView(
				createButton(inflater, buttonsContainer, string(R.string.delete), R.drawable.ic_delete) {
					// Deletion goes through the controller's confirmation step; a completed
					// deletion comes back through onProjectDeleted.
					appProjectController!!.confirmDeleteProject(project, 0)
				}.root
			)
			// Display the 3D visualization button.
			buttonsContainer.addView(
				createButton(inflater, buttonsContainer, string(R.string.display_in_3d), R.drawable.ic_visualization) {
					controllerProvider!!.openProject3DVisualization(project.id())
				}.root
			)

			/* Offset the main layout by the action bar height in normal mode. */
			val actionBarHeight =
				if (openingMode == BaseFragment.OpeningMode.NORMAL) controllerProvider!!.getActionBarHeight() else 0
			// Only the top padding grows; for example, a top padding of 16 with an action bar
			// height of 56 becomes 72 in NORMAL mode and stays 16 otherwise. The view is freshly
			// inflated on each call, so the offset is not added twice.
			mainContainer.setPadding(
				mainContainer.paddingLeft, mainContainer.paddingTop + actionBarHeight,
				mainContainer.paddingRight, mainContainer.paddingBottom
			)

			/* Generate views for the active inputs. */
			addInputs(project, editTexts, inputContainer, false)

			/* Show up the main photo of the project. */
			val mainPhotoPath = project.mainPhoto()
			// A project without a main photo gets the placeholder drawable directly; otherwise
			// Glide first shows a thumbnail at a tenth of the size, then the full image.
			if (mainPhotoPath != null) {
				val request: RequestBuilder<Drawable> =
					Glide.with(this@ProjectDetailsFragment)
						.load(mainPhotoPath)
						.apply(photoOptions)
						.thumbnail(0.1f)
				photoView.set(request)
			} else photoView.setImageResource(R.drawable.placeholder_no_photo)
			// One boolean resource decides both whether the tags layout is shown and whether tag
			// views are built at all.
			val enableProjectTags = resources.getBoolean(R.bool.enable_project_tags)
			tagsLayout.visibility = if (enableProjectTags) View.VISIBLE else View.GONE

			/* Show the tags of the project, if project tags are enabled. */
			if (enableProjectTags) {
				displayTags(inflater)
			}

			/* Load the tag suggestions for the inputs. */
			stateTracker.execute(
				SuggestionType.TAGS_SUGGESTIONS,
				TagsLoaderTask(context, project, editTexts, controllerProvider!!)
			)
		}
		return view
	}

	/* Adds the tag views of the project to the tags container. */
	private fun displayTags(inflater: LayoutInflater) {
		runWithViewContent {
			addTags(inflater, tagsContainer, project)
		}
	}

	/**
	 * A refresh closes the details screen rather than reloading it.
	 */
	override fun onRefresh() {
		appProjectController!!.closeProjectDetails()
	}

	override fun onLoadingChanged(isLoading: Boolean) {}

	/** Stores the edits of the inputs into the project, when they change it and it is still stored. */
	override fun onStop() {
		// A fresh CreationInfo is filled from the current edit texts; saving happens only when it
		// reports a change and the project can still be found by id, so a project deleted while
		// this screen was open is not written back.
		runWithViewContent {
			val info = CreationInfo()
			updateCreationInfo(info, project, editTexts)
			val store = DataCache.instance.getData(DataCache.DataLayerType.PROJECTS) as ProjectData
			if (info.changed && store.findProject(project.id()) != null) {
				project.setName(info.name)
				saveTag(editTexts, InputType.CUSTOMER, project)
				saveTag(editTexts, InputType.LOGIN, project)
				// The update date is set to the current time just before the project is saved.
				project.lastUpdateDate = Date()
				store.saveProject(project)
			}
		}
		super.onStop()
	}

	override fun onDetach() {
		appProjectController!!.removeListener(this)
		appProjectController = null
		super.onDetach()
	}

	class ProjectHolder(root: View) : ScreenBase(root) {
		val mainContainer by lazy { findView<View>(R.id.fragment_project_details_main_container) }
		val photoView by lazy { findView<TalrerelImageView>(R.id.fragment_project_details_photo) }
		val inputContainer by lazy { findView<ViewGroup>(R.id.fragment_project_details_input_container) }
		val buttonsContainer by lazy { findView<ViewGroup>(R.id.fragment_project_details_buttons_container) }
		val tagsContainer by lazy { findView<ViewGroup>(R.id.fragment_project_details_tags_container) }
		val tagsLayout by lazy { findView<View>(R.id.fragment_project_details_tags_layout) }
		/**
		 * Maps each input type to the edit text that addInputs created for it; TagsLoaderTask and
		 * onStop read the same map.
		 */
		val editTexts = HashMap<InputType, EditText>()

		override fun onStart2() {}

		override fun onCreate2(bundle: Bundle?) {
			// Clears the edit text map before onCreateView fills it, so entries left over from
			// earlier views are dropped.
			editTexts.clear()
		}
	}

	/**
	 * Shared by every instance; the no-photo drawable shows while loading and a separate error
	 * drawable shows if loading fails.
	 */
	companion object {
		/* Options used to load the main photo of the project. */
		private val photoOptions: RequestOptions =
			glideOptions(PhotoStyle.FIT_CENTER)
				.priority(ViewUtils.defaultPicassoPriority)
				.centerInside()
				.placeholder(R.drawable.placeholder_no_photo)
				.error(
					R.drawable.placeholder_photo_error
				)
	}
}
