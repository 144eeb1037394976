/*
 * Eager singleton that holds the selected paths in a mutable list, which callers may read or
 * change directly.
 */
package com.hy.trading.view.widget.imagepicker.manager

/** The paths chosen in the picker, shared by its screens, and how many may be chosen. */
class SelectionManager private constructor() {

    val selectPaths = ArrayList<String>()

    /**
     * Defaults to one, so unless raised, a second path is refused until the first is removed.
     */
    var maxCount = 1

    /** Adds [path] unless it is null, already chosen or the limit is reached; true when added. */
    fun addImagePath(path: String?): Boolean {
        if (path == null || selectPaths.contains(path) || selectPaths.size >= maxCount) return false
        return selectPaths.add(path)
    }

    companion object {
        private val instance = SelectionManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
