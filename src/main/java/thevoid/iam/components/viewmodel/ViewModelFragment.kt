/*
 * Resolves a plain fragment's view models once in onCreate from the list returned by
 * provideVMBundle and keeps them in a map keyed by class. Each bundle gets a model scoped to this
 * fragment, either through the default provider or through its own factory. Models that track
 * lifecycle are registered, and each model is passed to prepare. onCreateView then builds the
 * layout through Anko's createView.
 */
package thevoid.iam.components.viewmodel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

abstract class ViewModelFragment : Fragment(), AnkoComponent<ViewModelFragment> {

    abstract fun provideVMBundle(): ViewModelBundleProvider

    lateinit var viewModels: Map<Class<out ViewModel>, ViewModel>
        private set

    /**
     * Asking for a class that no bundle supplied throws; reading before onCreate assigns the map
     * fails as uninitialized.
     */
    private inline fun <reified VM : ViewModel> viewModel(): VM =
            viewModels[VM::class.java] as VM? ?: throw RuntimeException("View model with class ${VM::class.qualifiedName} not provided for this fragment")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundles = provideVMBundle().bundles

        // The map must be assigned before any override of prepare reads viewModels, since prepare
        // runs inside this mapping while the property is still unset.
        viewModels = bundles.map { bundle ->
            val factory = bundle.factory

            val vmProvider = when (factory) {
                null -> ViewModelProviders.of(this)
                else -> ViewModelProviders.of(this, factory)
            }

            // Repeated get calls for one class return the same stored instance, so after
            // recreation prepare receives the retained model again.
            val viewModel = vmProvider.get(bundle.cls)
            (bundle.cls to viewModel).apply {
                (second as? LifecycleTrackingViewModel)?.registerLifecycle(this@ViewModelFragment)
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
