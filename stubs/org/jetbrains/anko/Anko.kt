// Stands in for Anko's AnkoComponent and AnkoContext, which no registry here serves.
package org.jetbrains.anko

import android.content.Context
import android.view.View

interface AnkoComponent<T> {
    fun createView(ui: AnkoContext<T>): View
}

/**
 * Anko's AnkoContext is a ViewManager interface also exposing the added view; this stub holds only
 * ctx and owner.
 */
class AnkoContext<T>(val ctx: Context, val owner: T) {
    companion object {
        fun <T> create(ctx: Context, owner: T) = AnkoContext(ctx, owner)
    }
}
