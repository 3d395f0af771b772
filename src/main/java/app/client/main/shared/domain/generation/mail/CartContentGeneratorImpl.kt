/*
 * Builds the pieces of a quote. groupByProject splits recap entries into ProjectItems, and
 * itemDetails writes each product's block and collects its name. totalPrice writes the total line,
 * and text fetches the model's text. Every piece switches between HTML and plain text according to
 * the GenerationInfo's output mode.
 */
package app.client.main.shared.domain.generation.mail

import app.project.ui.HtmlUtils
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.utils.PriceUtils
import java.math.BigDecimal

/** Writes the parts of a quote: the products grouped by project, each product's lines, totals and texts. */
object CartContentGeneratorImpl : CartContentGenerator {

    /** The products of one project, in the order they were given. */
    class ProjectItems(private val project: Project, private val items: List<ProjectRecapView>) {
        fun project(): Project = project
        fun items(): List<ProjectRecapView> = items
        /**
         * Counts units, not entries: quantities 2 and 3 give 5. hasMultipleItems is true here
         * because there are two entries.
         */
        fun productCount(): Int = items.sumOf { it.quantity }
        fun hasMultipleItems(): Boolean = items.size > 1

        /** The price of the project's products, in its catalog's currency; null when not shown. */
        fun productsPriceAsString(): String? =
            PriceUtils.priceAsString(items.first().configuration.furniture().catalog(), items.fold(BigDecimal.ZERO) { sum, it -> sum.add(it.totalPrice()) })
    }

    /**
     * groupBy keeps projects in the order first seen and entries in input order. No group is
     * empty, so productsPriceAsString can read the first entry.
     */
    fun groupByProject(views: Collection<ProjectRecapView>): List<ProjectItems> =
        views.groupBy { it.project }.map { (project, items) -> ProjectItems(project, items) }

    /**
     * The lines of the product [view], numbered [index]: name and reference, shades, quantity and
     * price. Its name is added to [names].
     */
    fun itemDetails(info: CartContentGenerator.GenerationInfo, view: ProjectRecapView, names: MutableList<String>, index: Int, isLast: Boolean): String {
        val html = info.outputMode.isHtml
        val configuration = view.configuration
        // The name is collected even when it is empty.
        names.add(configuration.name())
        val lines = ArrayList<String>()
        // Empty parts are dropped: name "Sofa" with an empty reference gives "1. Sofa", and both
        // empty gives "1. ".
        lines.add("$index. " + listOf(configuration.name(), configuration.reference()).filter { it.isNotEmpty() }.joinToString(" - "))
        configuration.shades().values.forEach {
            // PART_FAMILY shows only the shade names; the other mode shows "name - reference".
            lines.add(if (info.partMode == CartContentGenerator.PartMode.PART_FAMILY) it.name() else "${it.name()} - ${it.reference()}")
        }
        lines.add("x${view.quantity}")
        if (configuration.displayPrice(false)) {
            // A price line is written only when the configuration allows it and a price string
            // comes back.
            PriceUtils.priceAsString(configuration.furniture().catalog(), view.totalPrice())?.let { lines.add(it) }
        }
        val separator = if (html) "<br/>" else "\n"
        // A block that is not last ends with two separators, leaving a blank line before the next
        // product. The last block ends with one.
        val text = lines.joinToString(separator) + separator + if (isLast) "" else separator
        return if (html) HtmlUtils.tag(text, "class=\"row item\"", true) else text
    }

    /** "Total: price", with the ecotax when there is one; [separator] follows the label. */
    @JvmStatic
    fun totalPrice(catalog: Catalog, total: BigDecimal, ecotax: BigDecimal, info: CartContentGenerator.GenerationInfo, separator: String = ":", bold: Boolean = true): String {
        // A missing price or ecotax string is left out, and whatever remains is joined by a space.
        val price = listOfNotNull(PriceUtils.priceAsString(catalog, total), PriceUtils.ecotaxAsString(catalog, ecotax)).joinToString(" ")
        // The label is bold only in HTML and only when asked. Mail modes end the line with a
        // newline.
        return HtmlUtils.bold("Total", bold && info.outputMode.isHtml) + "$separator $price" + if (info.outputMode.isHtml) "" else "\n"
    }

    /** The text [key] of the app; the contact text is followed by what the user typed in the form. */
    @JvmStatic
    fun text(key: Strings, info: CartContentGenerator.GenerationInfo, items: Collection<ProjectRecapView>): String {
        // A missing text becomes an empty string.
        val text = StringBuilder(Model.instance().text(key).orEmpty())
        val form = info.formResult
        // Only the contact text gets the name and then the phone, each on its own line; any
        // without a value is skipped.
        if (key == Strings.CART_EMAIL_CONTACT && form != null) {
            for (field in listOf(SenderFormField.NAME, SenderFormField.PHONE)) {
                form.stringValueOf(field)?.let { text.append(if (info.outputMode.isHtml) "<br/>" else "\n").append(it) }
            }
        }
        return text.toString()
    }
}
