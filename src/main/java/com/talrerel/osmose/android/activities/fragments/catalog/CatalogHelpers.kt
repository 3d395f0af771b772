/*
 * Small lambdas and listeners that catalog fragments pass around, each forwarding to a single
 * fragment, view or adapter call. Only CategoriesLoadTask has logic: it sorts categories into
 * section headers and cells on the main thread and hands the adapter the whole result once.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.catalog.multi.CatalogUpNavigator
import app.catalog.multi.RecyclerFadeIn
import app.client.lib.common.model.helpers.DialogHelper
import com.talrerel.osmose.android.adapters.CategoryAdapter
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Category
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable

/** Empties the catalog's search form. */
internal class SearchResetter(private val fragment: CatalogFragment) : (CatalogFragment.BottomButtonsHolder) -> Unit {
    override fun invoke(holder: CatalogFragment.BottomButtonsHolder) = holder.search.reset()
}

/** The catalog's back button: one level up. */
internal class BackClickListener(private val fragment: CatalogFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.runWhenStopped(block = CatalogUpNavigator(fragment, null))
}

/** Saves the first shown row of a list into the item it shows. */
internal class ScrollPositionSaver(private val item: CatalogItem) : (Int) -> Unit {
    override fun invoke(position: Int) {
        item.scrollPosition = position
    }
}

/** The list of a category screen. */
internal class FragmentRecyclerProvider(
    private val fragment: CatalogCategoryGridFragment, private val recycler: RecyclerView
) : (CatalogCategoryGridFragment.CategoryViewHolder) -> RecyclerView {
    override fun invoke(holder: CatalogCategoryGridFragment.CategoryViewHolder) = recycler
}

/** Fades in a list once its items are set. */
internal class RecyclerBindTask(private val recycler: RecyclerView) : (CatalogCategoryGridFragment.CategoryViewHolder) -> Unit {
    override fun invoke(holder: CatalogCategoryGridFragment.CategoryViewHolder) {
        RecyclerFadeIn(recycler)(holder)
        holder.loadingView.scheduleHide()
    }
}

/**
 * Hands the [categories] of a grid to its adapter after the current frame: a category
 * whose subcategories are listed too becomes the header of their section, the others are cells.
 */
internal class CategoriesLoadTask(
    private val fragment: CatalogCategoryGridFragment,
    private val holder: CatalogCategoryGridFragment.CategoryViewHolder,
    private val categories: List<Category>,
    private val items: ArrayList<CategoryAdapter.CategoryItem>,
    private val headers: HashSet<Category>
) : () -> Disposable {
    /**
     * items and headers belong to the caller and are only appended to. An error hides the loading
     * view without updating the adapter; completion hands the adapter a copy of items.
     */
    override fun invoke(): Disposable {
        // The grid's adapter must be set before this runs; !! throws otherwise.
        val adapter = fragment.categoryAdapter!!
        // Ids of every category that is the parent of another category in this list.
        val parentIds = categories.mapNotNull { it.parentId() }.toSet()
        val sections = HashMap<Long, CategoryAdapter.HeaderItem>()
        // Each category is handled on the main thread; the returned Disposable lets the caller
        // cancel midway.
        return Flowable.fromIterable(categories)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ category ->
                val parent = categories.firstOrNull { it.id() == category.parentId() }
                // Example: A (id 1), B and C (parent 1), and D (no parent in the list): A joins
                // headers, B and C become cells sharing one HeaderItem for A, and D is a cell with
                // no section.
                if (category.id() in parentIds) headers.add(category)
                else items.add(adapter.CategoryItem(category, parent?.let { sections.getOrPut(it.id()) { adapter.HeaderItem(it) } }))
            }, { holder.loadingView.scheduleHide() }, { adapter.updateItems(items.toList()) })
    }
}
