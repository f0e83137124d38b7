/*
 * A ViewModel that observes lifecycles: registerLifecycle subscribes the model itself to the given
 * owner's lifecycle.
 */
package thevoid.iam.components.viewmodel

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

abstract class LifecycleTrackingViewModel : ViewModel(), LifecycleObserver {
    fun registerLifecycle(owner: LifecycleOwner) = owner.lifecycle.addObserver(this)
}
