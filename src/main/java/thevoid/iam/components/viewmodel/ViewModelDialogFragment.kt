/*
 * Resolves a dialog's view models once in onCreate from the list returned by provideVMBundle and
 * keeps them in a map keyed by class. Each bundle gets a model scoped to this fragment, through
 * its own factory or the default provider. Models that track lifecycle are registered, and each
 * model is handed to prepare. The dialog style is applied before this, and onCreateView later
 * builds the layout with Anko.
 */
package thevoid.iam.components.viewmodel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

abstract class ViewModelDialogFragment : DialogFragment(), AnkoComponent<ViewModelDialogFragment> {

    abstract fun provideVMBundle(): ViewModelBundleProvider

    open fun getStyle() = android.R.style.Theme_Black_NoTitleBar_Fullscreen

    lateinit var viewModels: Map<Class<out ViewModel>, ViewModel>
        private set

    /**
     * A class that no bundle supplied throws here, as does any lookup made before onCreate has
     * filled the map.
     */
    private inline fun <reified VM : ViewModel> viewModel(): VM =
            viewModels[VM::class.java] as VM? ?: throw RuntimeException("View model with class ${VM::class.qualifiedName} not provided for this dialog fragment")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A style of -1 keeps the dialog's default style
        if (getStyle() != -1) setStyle(DialogFragment.STYLE_NORMAL, getStyle())

        val bundles = provideVMBundle().bundles

        // If two bundles name the same class, toMap keeps only the last pair.
        viewModels = bundles.map { bundle ->
            val factory = bundle.factory

            val vmProvider = when (factory) {
                null -> ViewModelProviders.of(this)
                else -> ViewModelProviders.of(this, factory)
            }

            val viewModel = vmProvider.get(bundle.cls)
            (bundle.cls to viewModel).apply {
                (second as? LifecycleTrackingViewModel)?.registerLifecycle(this@ViewModelDialogFragment)
                // Runs before the map is assigned, so an override must use its argument rather
                // than viewModels.
                prepare(viewModel)
            }
        }.toMap()
    }

    open fun prepare(viewModel: ViewModel) {}

    /**
     * Yields null while no context is attached, so no view is created then.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            context?.let { createView(AnkoContext.create(it, this)) }
}
