/*
 * Pairs ViewModel classes with optional factories; the provider keeps these pairs as an ordered
 * list.
 */
package thevoid.iam.components.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelBundle(val cls: Class<out ViewModel>, val factory: ViewModelProvider.Factory? = null)

class ViewModelBundleProvider(vararg bundles: ViewModelBundle) {
    val bundles = bundles.toList()
}
