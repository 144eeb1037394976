/*
 * Eager singleton: the instance is built when the companion loads and is shared by every caller.
 */
package com.hy.trading.view.widget.imagepicker.manager

/** The picker's shared configuration. This SDK sets no image loader, so asking for one throws. */
class ConfigManager private constructor() {

    fun getImageLoader(): Any = throw IllegalStateException("no image loader is set")

    companion object {
        private val instance = ConfigManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
