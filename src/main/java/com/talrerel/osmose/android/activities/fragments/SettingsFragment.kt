/*
 * Shows a settings list in a RecyclerView backed by a SettingsController, plus an overlay panel
 * that displays license text. The controller is looked up in onAttach, started if needed and given
 * this fragment as its view, then released in onDetach. The adapter is created in onCreate and
 * bound to the RecyclerView in onCreateView. refresh rebuilds the rows from the controller's
 * items. A section marker passed in the arguments is applied once and then removed. A back press
 * closes the text panel before anything else happens.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import com.talrerel.osmose.android.activities.helpers.ScrollToPositionRunnable
import app.cart.adapter.SettingsAdapter
import app.cart.adapter.SettingsAdapter.SettingsRow
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.SettingsController
import com.talrerel.osmose.android.interfaces.controllers.SettingsController.DisplayMode
import com.talrerel.osmose.android.interfaces.controllers.SettingsController.SettingsSectionMarker
import com.talrerel.osmose.android.interfaces.listeners.SettingsListener
import app.settings.items.FileItem
import app.settings.items.LicenseSetting
import app.settings.items.SettingsItem
import com.talrerel.osmose.android.poldem.noeme.R
import app.project.ui.AnimationType
import app.project.ui.ItemVisibilityChecker
import app.project.ui.BackgroundStyler
import app.project.ui.ScrollRunnable
import app.project.ui.UrlOpener
import app.project.ui.ViewAnimator
import app.project.ui.ViewUtils
import ui.recycler.BaseItemAdapter
import ui.recycler.RecyclerBuilder
import app.ui.showcase.ScreenBase
import app.base.shared.model.logic.errors.ErrorEvent
import app.analytics2.RefreshTarget
import java.io.IOException

class SettingsFragment :
    BaseFragment<SettingsFragment.SettingsViewHolder>(), SettingsController.SettingsControllerListener, BaseItemAdapter.RefreshListener, SettingsListener {
    /**
     * Set in onCreate. refresh checks it for null, while the other methods use it with !! and so
     * need onCreate to have run first.
     */
    var settingsAdapter: SettingsAdapter? = null
        private set
    private var settingsController: SettingsController? = null
    override fun refreshItems() {
        // Rebinds every row in place without changing the list, for example after a setting's
        // value changed on the controller side.
        settingsAdapter!!.notifyItemRangeChanged(0, settingsAdapter!!.itemCount)
    }

    override fun onItemClick(item: SettingsItem) {
        // A LicenseSetting with a non-zero text resource opens the panel and loads that text. If
        // loading throws IOException, the error is reported as displayed and the panel is hidden
        // again. A FileItem opens the about website link. Any other item type is ignored.
        runWithViewContent {
            when (item) {
                is LicenseSetting -> {
                    if (item.textResId != 0) {
                        this.setFileVisible(true)
                        try {
                            ViewUtils.setText(fileText, item.textResId)
                        } catch (e: IOException) {
                            ErrorEvent.Report(ErrorEvent.Severity.DISPLAYED, e).handle()
                            this.setFileVisible(false)
                        }
                    } else {
                        // With a zero resource id the text is only cleared, and the panel's
                        // visibility is left as it is.
                        fileText.text = ""
                    }
                }
                is FileItem -> {
                    val activity = requireActivity()
                    val link = getString(
                        R.string.about_website_link
                    )
                    UrlOpener.open(activity, link)
                }
            }
        }
    }

    override fun onItemChanged(item: SettingsItem) {
        // Builds a row for the item just to find its adapter position. Only a non-negative
        // position is notified, so an item with no row on screen causes no update.
        val row: SettingsRow = settingsAdapter!!.createRow(item)
        val index: Int = settingsAdapter!!.getGlobalPositionOf(row)
        if (index >= 0) {
            settingsAdapter!!.notifyItemChanged(index)
        }
    }

    override fun applySectionMarker() {
        // The marker comes from newInstance. Removing it after use means a later refresh does not
        // jump to the same section again.
        if (requireArguments().containsKey(ARG_SETTINGS_SECTION_MARKER)) {
            settingsController!!.onMarkerSelected(
                requireArguments().getSerializable(
                    ARG_SETTINGS_SECTION_MARKER
                ) as SettingsSectionMarker
            )
            requireArguments().remove(ARG_SETTINGS_SECTION_MARKER)
        }
    }

    /** The rows have been updated: a section asked for is shown now. */
    override fun refresh() = applySectionMarker()

    /**
     * Returns unless the targets include settings according to BaseActivity.shouldRefresh, or if
     * the adapter has not been created yet.
     */
    override fun refresh(vararg refreshables: RefreshTarget) {
        if (!BaseActivity.shouldRefresh(
                RefreshTarget.SETTINGS,
                false,
                *refreshables
            )
        ) {
            return
        }
        if (settingsAdapter == null) {
            return
        }
        val rows = ArrayList<SettingsRow>()
        // Builds one row per controller item, in the controller's order.
        for (settingsItem in settingsController!!.items) {
            rows.add(settingsAdapter!!.createRow(settingsItem))
        }
        // A trailing spacer row sized by settings_bottom_margin is added only when there is at
        // least one item. For example, 3 items give 4 rows and 0 items give an empty list.
        if (!rows.isEmpty()) {
            rows.add(
                settingsAdapter!!.SettingsRow(
                    false,
                    resources.getDimensionPixelSize(R.dimen.settings_bottom_margin)
                )
            )
        }
        val adapter = settingsAdapter!!
        // The list swap is posted to the RecyclerView's message queue, so it runs after this call
        // returns instead of during it.
        adapter
            .recyclerView
            .post { adapter.updateItems(rows) }
    }

    override fun createViewHolder(root: View): SettingsViewHolder {
        return SettingsViewHolder(root)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        settingsController = controllerProvider!!.getController(
            targetedController!!
        ) as SettingsController
        if (settingsController == null) {
            throw ClassCastException(
                requireActivity().localClassName +
                        " must implement SettingsController"
            )
        }
        // onShown is called only for a controller that has not started. A controller reused across
        // attaches is not started twice.
        if (!settingsController!!.hasStarted) {
            settingsController!!.onShown()
        }
        // From here on the controller can call back into this fragment, for example
        // scrollToSection and onItemChanged.
        settingsController!!.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same adapter is reused whenever onCreateView builds a new view for this fragment
        // instance.
        settingsAdapter = SettingsAdapter(this, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(
            R.layout.fragment_settings,
            container, false
        )
        bindViewContainer(root, savedInstanceState)

        runWithViewContent {
            recyclerView.setHasFixedSize(true)
            // This fragment is registered as the data listener, so adapter data changes lead to
            // the refresh() overload without arguments.
            this@SettingsFragment.addRecycler(
                RecyclerBuilder.createLinear(
                    recyclerView,
                    settingsAdapter!!, RecyclerView.VERTICAL
                ).apply { withDataListener(this@SettingsFragment) }
            )
            val resources: Resources = resources

            // Outside live mode the list fills the screen on a darker background with side
            // margins. In live mode it gets a fixed width, a transparent background and no
            // padding.
            if (settingsController!!.displayMode != DisplayMode.LIVE_MODE) {
                recyclerView.setBackgroundColor(
                    ViewUtils.getColor(
                        context,
                        R.color.background_darker
                    )
                )
                recyclerView.setPadding(
                    resources.getDimensionPixelOffset(
                        R.dimen.settings_side_margin
                    ), 0,
                    resources.getDimensionPixelOffset(
                        R.dimen.settings_side_margin
                    ), 0
                )
            } else {
                val layoutParams = recyclerView.layoutParams

                layoutParams.width = resources.getDimensionPixelSize(
                    R.dimen.visualization_settings_width
                )
                recyclerView.layoutParams = layoutParams
                recyclerView.setBackgroundColor(
                    ViewUtils.getColor(
                        context,
                        R.color.background_transparent
                    )
                )
                recyclerView.setPadding(0, 0, 0, 0)
            }
            recyclerView.requestFocus()
        }
        return root
    }

    override fun onDetach() {
        // The view and dialog listeners are detached before the reference is dropped, so the
        // controller keeps no link to this fragment. Any later !! use of the controller throws.
        settingsController!!.attachView(null)
        settingsController!!.clearDialogListeners()
        settingsController = null
        super.onDetach()
    }

    override fun onPause() {
        // Focus is cleared and the keyboard is hidden for the view the activity still reports as
        // focused, so no keyboard stays open while paused.
        view?.clearFocus()
        super.onPause()
        BackgroundStyler.hideKeyboard(requireActivity().currentFocus)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the controller can re-sync its state,
        // including store mode, each time the screen returns.
        settingsController!!.onStart()
        settingsController!!.onStoreModeToggled()
    }

    override fun onBackPressed(): Boolean {
        // runIfViewAvailable gets hasUnsavedChanges as the fallback result. That currently yields
        // false, so back is consumed only when the text panel was open.
        return runIfViewAvailable(
            { hasUnsavedChanges() },
            DismissFileOrDefault
        )
    }

    fun hasUnsavedChanges(): Boolean {
        return false
    }

    // Closes the open file view if there is one, otherwise falls back to the default result
    private object DismissFileOrDefault :
        Function2<SettingsViewHolder, Function0<Boolean>, Boolean> {
        override fun invoke(
            holder: SettingsViewHolder,
            defaultValue: Function0<Boolean>
        ): Boolean {
            val result: Boolean
            // Returning true tells the caller the back press was handled by closing the panel.
            if (holder.fileVisible) {
                holder.setFileVisible(false)
                result = true
            } else {
                result = defaultValue.invoke()
            }
            return result
        }
    }

    override fun scrollToSection(target: SettingsItem, toFocus: SettingsItem) {
        // Stops if the target section has no row. The position of toFocus is handed to
        // ScrollToPositionRunnable, which runs once the scroll to the target completes. The scroll
        // is posted only when the visibility checker reports true.
        runWithViewContent {
            val row: SettingsRow =
                settingsAdapter!!.createRow(target)
            val targetIndex: Int = settingsAdapter!!.getGlobalPositionOf(row)
            if (targetIndex < 0) {
                return@runWithViewContent
            }
            val targetIndex2 =
                settingsAdapter!!.getGlobalPositionOf(
                    settingsAdapter!!.createRow(
                        toFocus
                    )
                )
            val onScrolled = ScrollToPositionRunnable(this@SettingsFragment, targetIndex2)
            val visibilityChecker = ItemVisibilityChecker(viewContainer)
            if (visibilityChecker.invoke()) {
                recyclerView.post(
                    ScrollRunnable(
                        visibilityChecker,
                        true, recyclerView, targetIndex,
                        onScrolled
                    )
                )
            }
        }
    }

    /**
     * Holds the list, the text panel and its text view. The panel starts hidden each time the
     * views are created.
     */
    class SettingsViewHolder(root: View) : ScreenBase(root) {
        lateinit var recyclerView: RecyclerView
        lateinit var fileContainer: ViewGroup
        @JvmField
        var fileVisible = false
        lateinit var fileText: TextView
        override fun onCreate2(savedInstanceState: Bundle?) {
            recyclerView = findView(
                R.id.fragment_settings_recycler
            )
            fileContainer = findView(
                R.id.fragment_settings_file_container
            )
            fileContainer.visibility = View.GONE
            fileVisible = false
            // Tapping the panel's first child closes the panel.
            fileContainer.getChildAt(0).setOnClickListener { setFileVisible(false) }
            fileText = findView(
                R.id.fragment_settings_file_text
            )
        }

        fun setFileVisible(visible: Boolean) {
            // Asking for the state already shown does nothing, so the fade animation is not
            // replayed. fileVisible is updated before the animation starts, so a quick second call
            // sees the new state.
            if (visible == fileVisible) {
                return
            }
            fileVisible = visible
            ViewAnimator(fileContainer,
                if (visible) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                null
            ).start()
        }
    }

    companion object {
        private const val ARG_SETTINGS_SECTION_MARKER = "SettingsSectionMarker"

        @JvmStatic
        fun newInstance(
            targetController: Controller.ControllerKey,
            sectionMarker: SettingsSectionMarker?
        ): SettingsFragment {
            val fragment =
                SettingsFragment()
            val arguments = Bundle()
            BaseFragment.putOpeningArgs(
                arguments,
                BaseFragment.OpeningMode.NORMAL,
                targetController
            )
            if (sectionMarker != null) {
                arguments.putSerializable(ARG_SETTINGS_SECTION_MARKER, sectionMarker)
            }
            fragment.arguments = arguments
            return fragment
        }
    }
}
