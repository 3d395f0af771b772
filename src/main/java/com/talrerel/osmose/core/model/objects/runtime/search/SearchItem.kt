/*
 * Models the rows of a search's filter list: a switch, a multiple choice with its choices, and a
 * free text. Each row carries its label and reports its kind through type(). A sub-item registers
 * itself in its parent's items as it is built, so the parent must exist first. The selection flags
 * live on the rows themselves, and ShadeSearch keys its chosen tags by the position each filter
 * carries.
 */
package com.talrerel.osmose.core.model.objects.runtime.search

import com.talrerel.osmose.core.model.objects.server.ServerObject

/** A filter of a search, as its list shows it; the items keep the order of their search. */
abstract class SearchItem(private val label: String) : Comparable<SearchItem>, java.io.Serializable {
    enum class SearchItemType { BASIC, MULTIPLE, MULTIPLE_ITEM, SEPARATOR, STRING }

    abstract fun type(): SearchItemType

    fun label() = label

    /**
     * Every item compares equal to every other, so a stable sort leaves a list in the order it was
     * built.
     */
    override fun compareTo(other: SearchItem) = 0
}

/** A switch: on, the search keeps what has [tag]; [position] is the filter's place in its search. */
class SearchItemBasic(label: String, val position: Int, private val tag: ServerObject) : SearchItem(label) {
    var isSelected = false

    override fun type() = SearchItemType.BASIC

    fun tag() = tag
}

/** A multiple choice among its sub-items ([items]), at [position] in its search. */
class SearchItemMultiple(label: String, val position: Int, private val tag: ServerObject) : SearchItem(label) {
    val items = ArrayList<SearchItemMultipleSubItem>()

    override fun type() = SearchItemType.MULTIPLE

    fun tag() = tag

    /**
     * Counts the chosen sub-items; for example, three choices with two selected give 2.
     */
    fun selectedItemsCount() = items.count { it.isSelected }
}

/** A choice of [parent], which it joins; a default one can't be changed while nothing of [parent] is chosen. */
class SearchItemMultipleSubItem(private val parent: SearchItemMultiple, label: String, private val tag: ServerObject, val isDefault: Boolean) :
    SearchItem(label) {
    var isSelected = false

    init {
        // Sub-items therefore appear in their parent's list in creation order, and building the
        // same choice twice adds it twice.
        parent.items += this
    }

    override fun type() = SearchItemType.MULTIPLE_ITEM

    fun parent() = parent

    /**
     * This is the key under which ShadeSearch.setTag stores a choice of this multiple choice.
     */
    fun parentPosition() = parent.position

    fun tag() = tag
}

/** A text that the searched names contain. */
class SearchItemString(label: String) : SearchItem(label) {
    private var value: String? = null

    override fun type() = SearchItemType.STRING

    fun value() = value

    fun setValue(value: String?) {
        this.value = value
    }
}
