/*
 * Template for the picker's screens. Subclasses supply the layout and the setup steps, and the
 * base runs them once in onCreate.
 */
package com.hy.trading.view.widget.imagepicker.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Toast

/**
 * Base of the picker's screens: onCreate sets the layout, then runs initViews, initListeners,
 * initData and requestPermissions in that order.
 */
abstract class ImageBaseActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set first, so initViews can find its views.
        setContentView(getLayoutId())
        initViews()
        initListeners()
        initData()
        // Permissions are requested last, after the data setup has been started.
        requestPermissions()
    }

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun initListeners()

    abstract fun initData()

    abstract fun requestPermissions()

    /**
     * Each screen implements this click handler for its own views.
     */
    abstract fun onViewClick(view: View)

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
