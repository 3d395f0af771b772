/*
 * Adapter for a list of project cards. The init block fixes three settings once: the card margin,
 * whether product counts show (from cached version data), and whether a card tap edits or opens a
 * project (from a boolean resource). ProjectItem binds one project into a ProjectViewHolder and
 * wires its remove and visualize buttons through ItemClickListener action codes. Card taps and
 * button actions are forwarded to every listener registered with addListener, and all cards share
 * the companion's Glide photo options.
 */
package app.cart.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import app.project.ui.ViewUtils
import ui.recycler.BaseItemAdapter
import ui.recycler.holder.BaseViewHolder
import ui.recycler.item.ListItem2
import app.projects.listener.ProjectListener
import core.datalayer.DataCache
import core.datalayer.cached.VersionData
import core.datalayer.format.DateFormats
import app.core.model.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.lang.ref.WeakReference

internal class ProjectsAdapter(projectsFragment: Fragment, horizontalMargin: Int) :
        BaseItemAdapter<ProjectsAdapter.ProjectItem>() {

    private val horizontalMargin: Int
    private val showProductCount: Boolean
    private val projectEditionEnabled: Boolean
    /**
     * A HashSet, so adding the same listener twice still notifies it only once per event.
     */
    private val listeners: MutableSet<ProjectListener> = HashSet()

    /** Whether the cards show the customer and seller tags. */
    var showTags = false

    fun addListener(listener: ProjectListener) {
        listeners.add(listener)
    }

    @Suppress("ConstantConditionIf")
    override fun onItemSelected(item: ProjectItem, position: Int): Boolean {
        for (listener in listeners) {
            // Each registered listener gets editProject when the edition screen resource is true
            // and openProject otherwise; with no listeners the tap does nothing.
            if (projectEditionEnabled) {
                listener.editProject(item.content!!, position)
            } else {
                listener.openProject(item.content!!, position)
            }
        }
        return false
    }

    /**
     * List entry wrapping one Project, or a header built from an id; the bind and action methods
     * read content with !!, so they throw if it is null.
     */
    inner class ProjectItem : ListItem2<Project, ProjectViewHolder>, ItemClickListener.Target {
        constructor(project: Project) : super(project) {}
        constructor(header: Boolean, id: Int) : super(header, id, false) {}

        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: ProjectViewHolder,
                                            position: Int, payloads: List<*>) {
            val context: Context = holder.itemView.context
            val project: Project = content!!

            // Name
            holder.name.text = project.name()

            // Last update date
            holder.date.text = DateFormats.format(project.lastUpdateDate)

            // User tags (customer, seller)
            holder.customer.visibility = View.GONE
            // Both tag views are hidden first because holders are reused; they reappear only when
            // showTags is on and the project has a tag of that category.
            holder.login.visibility = View.GONE
            if (showTags) {
                bindTagText(holder.customer, LocalTag.ProjectTagCategory.CUSTOMER_NAME)
                bindTagText(holder.login, LocalTag.ProjectTagCategory.USER_LOGIN)
            }

            // Price
            val displayPrice: Boolean = project.displayPrice()
            holder.totalPrice.visibility = if (displayPrice) View.VISIBLE else View.GONE
            // The text is cleared when the price is hidden, so a reused holder does not keep a
            // previous project's price.
            holder.totalPrice.text = if (displayPrice) project.totalPriceAsStringWithMoneySymbol else null

            // Number of products
            val productCount: Int = if (showProductCount) project.basicConfigurations().size else 0
            // With showProductCount off the count is forced to 0. A count of 0 or 1 hides the
            // line, while 3 products show as the bullet symbol, then 3, then the products string.
            if (productCount > 1) {
                holder.productCount.visibility = View.VISIBLE
                holder.productCount.text =
                        "${ScreenHelpers.getString(context, R.string.inn_bullet_symbol)} $productCount ${context.getString(R.string.products)}"
            } else {
                holder.productCount.visibility = View.GONE
            }

            // Project photo
            val photo: String? = project.mainPhoto()
            // With a photo, Glide loads it with the shared options plus a thumbnail at 0.1 of its
            // size; without one, the no-photo drawable is set directly.
            if (photo != null) {
                holder.photo.set(glide(context) // Glide
                        .load(photo)
                        .apply(photoOptions) // Options
                        .thumbnail(0.1f)) // Thumbnail
            } else {
                holder.photo.setImageResource(R.drawable.placeholder_no_photo)
            }

            // Listeners
            holder.removeButton.setOnClickListener(ItemClickListener<ProjectItem?>(0, position, this))
            // Both click listeners are rebuilt on each bind, so they carry this bind's position.
            holder.visualizeButton.setOnClickListener(ItemClickListener<ProjectItem?>(1, position, this))
        }

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): ProjectViewHolder {
            // Margin
            val lp: RecyclerView.LayoutParams = itemView.layoutParams as RecyclerView.LayoutParams
            // Applies horizontalMargin to both sides of every card; the cast throws if the item
            // view's layout params are not RecyclerView ones.
            lp.leftMargin = horizontalMargin
            lp.rightMargin = horizontalMargin
            itemView.layoutParams = lp

            return ProjectViewHolder(itemView, adapter, false)
        }

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): ProjectViewHolder {
            // Builds the holder in placeholder mode, which skips every view lookup.
            return ProjectViewHolder(itemView, adapter, true)
        }

        override fun getLayoutResInternal(): Int = R.layout.item_project

        /** 0 removes the project, 1 opens it in 3D. */
        override fun onItemAction(action: Int, position: Int) {
            for (listener in listeners) {
                // Any action other than 0 goes to visualizeProject.
                if (action == 0) listener.confirmDeleteProject(content!!, position) else listener.visualizeProject(content!!)
            }
        }

        fun bindTagText(textView: TextView, projectTagCategory: LocalTag.ProjectTagCategory) {
            // Only the first tag of the category is shown; with no such tag the view is cleared
            // and hidden.
            val tag: LocalTag? = content!!.firstTagOfCategory(projectTagCategory)
            if (tag != null) {
                val sb = StringBuilder(20)
                // The text reads label, then " : ", then the tag's name, for example the customer
                // string followed by the customer's name; any other category throws
                // IllegalArgumentException.
                when (projectTagCategory) {
                    LocalTag.ProjectTagCategory.CUSTOMER_NAME -> sb.append(
                            textView.resources.getString(R.string.customer))
                    LocalTag.ProjectTagCategory.USER_LOGIN -> sb.append(
                            textView.resources.getString(R.string.seller))
                    else -> throw IllegalArgumentException("Unsuported tag category : $projectTagCategory")
                }
                textView.text = sb.append(" : ").append(tag.name()).toString()
                textView.visibility = View.VISIBLE
            } else {
                textView.text = null
                textView.visibility = View.GONE
            }
        }

    }

    /**
     * Holds a card's views; for a placeholder none is looked up, and reading any of these lateinit
     * fields then throws UninitializedPropertyAccessException.
     */
    inner class ProjectViewHolder : BaseViewHolder {
        lateinit var date: TextView
        lateinit var customer: TextView
        lateinit var login: TextView
        lateinit var name: TextView
        lateinit var totalPrice: TextView

        lateinit var productCount: TextView
        lateinit var photo: TalrerelImageView
        lateinit var removeButton: View
        lateinit var visualizeButton: View

        constructor(itemView: View, adapter: FlexibleAdapter<*>, isEmptyPlaceholder: Boolean) : super(itemView, adapter) {

            // If empty view, don't bother searching for the layout views
            if (!isEmptyPlaceholder) {
                date = itemView.findViewById(R.id.item_project_date)
                customer = itemView.findViewById(R.id.item_project_customer)
                login = itemView.findViewById(R.id.item_project_login)
                name = itemView.findViewById(R.id.item_project_name)
                totalPrice = itemView.findViewById(R.id.item_project_total_price)
                productCount = itemView.findViewById(R.id.item_project_product_count)
                photo = itemView.findViewById(R.id.item_project_photo)
                removeButton = itemView.findViewById(R.id.item_project_button_remove)
                visualizeButton = itemView.findViewById(R.id.item_project_visualize)
            }
        }
    }

    companion object {
        /**
         * Built once and shared by every card: center crop with rounded corners, no animation, and
         * separate drawables while loading and on error.
         */
        val photoOptions: RequestOptions = ScreenHelpers.glideOptions(PhotoStyle.CENTER_CROP)
                .transform(ViewUtils.PRODUCT_PHOTO_ROUND_CORNER)
                .dontAnimate()
                .placeholder(R.drawable.placeholder_no_photo)
                .error(R.drawable.placeholder_photo_error)
    }

    init {
        // The fragment is held through a WeakReference, so the adapter alone does not keep it
        // alive.
        fragmentReference = WeakReference(projectsFragment)
        this.horizontalMargin = horizontalMargin
        // Read only here, so later changes to the cached value are not seen; the cast throws if
        // the VERSION entry is not VersionData.
        showProductCount = (DataCache.instance
                .getData(DataCache.DataLayerType.VERSION) as VersionData).isProductCountEnabled()
        projectEditionEnabled = projectsFragment.resources.getBoolean(R.bool.enable_project_edition_screen)

    }
}
