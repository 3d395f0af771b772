package com.talrerel.osmose.core.catalog.shades.tree

import com.talrerel.osmose.core.model.objects.server.ShadeCategory

/** A catalog's shades as a tree of their categories, which the chooser's shade pages show. */
class ShadeTree {
    /** A node of the tree: its shade category, if it is one. */
    class Node(val category: ShadeCategory?)
}
