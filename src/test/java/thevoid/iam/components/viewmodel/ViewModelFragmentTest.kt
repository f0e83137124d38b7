/*
 * Robolectric tests that run a FragmentActivity to check how ViewModelFragment and
 * ViewModelDialogFragment turn a bundle list into view models, call prepare, build their Anko
 * views and forward lifecycle events. Fragments are looked up by tag, so after the activity is
 * recreated the restored instance is reused instead of a new one being added.
 */
package thevoid.iam.components.viewmodel

import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.*
import androidx.lifecycle.Lifecycle.Event.*
import org.jetbrains.anko.AnkoContext
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class ViewModelFragmentTest {
    class A : ViewModel()
    class B(val made: String) : ViewModel()
    // It records every event it is sent as an observer, so it must stay one instance across
    // recreation to see both fragments' events.
    class Tracker : LifecycleTrackingViewModel(), LifecycleEventObserver {
        val events = mutableListOf<Lifecycle.Event>()
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) { events += event }
    }
    object BFactory : ViewModelProvider.Factory {
        /**
         * Always returns B("factory"), which marks factory-made models; asking it for any class
         * other than B fails in cast.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>) = modelClass.cast(B("factory"))!!
    }
    class Frag : ViewModelFragment() {
        val prepared = mutableListOf<Class<*>>()
        /**
         * A is listed twice to check that a duplicate is prepared twice but stored once.
         */
        override fun provideVMBundle() = ViewModelBundleProvider(ViewModelBundle(A::class.java),
                ViewModelBundle(B::class.java, BFactory), ViewModelBundle(A::class.java), ViewModelBundle(Tracker::class.java))
        override fun prepare(viewModel: ViewModel) { prepared += viewModel.javaClass }
        override fun createView(ui: AnkoContext<ViewModelFragment>) = TextView(ui.ctx).apply { text = "frag" }
    }
    open class Dialog : ViewModelDialogFragment() {
        override fun provideVMBundle() = ViewModelBundleProvider(ViewModelBundle(B::class.java, BFactory))
        override fun createView(ui: AnkoContext<ViewModelDialogFragment>) = TextView(ui.ctx)
    }
    class PlainDialog : Dialog() { override fun getStyle() = -1 }

    private val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val manager get() = controller.get().supportFragmentManager
    private fun frag(): Frag {
        // After recreate the manager restores the tagged fragment, so only the first call adds
        // one.
        if (manager.findFragmentByTag("f") == null) manager.beginTransaction().add(android.R.id.content, Frag(), "f").commitNow()
        return manager.findFragmentByTag("f") as Frag
    }

    @Test fun fragmentBuildsPreparesAndKeepsViewModels() {
        val f = frag()
        assertEquals(listOf(A::class.java, B::class.java, Tracker::class.java), f.viewModels.keys.toList())
        assertEquals("factory", (f.viewModels[B::class.java] as B).made)
        assertEquals(listOf(A::class.java, B::class.java, A::class.java, Tracker::class.java), f.prepared)
        assertEquals("frag", (f.view as TextView).text)
        controller.recreate()
        // The restored fragment is a new object yet holds equal models, so the models outlive
        // recreation.
        assertEquals(f.viewModels, frag().apply { assertNotSame(f, this) }.viewModels)
    }

    @Test fun trackingViewModelFollowsFragmentLifecycle() {
        val tracker = frag().viewModels[Tracker::class.java] as Tracker
        controller.recreate()
        // One list spans both fragments: the old one's events end at ON_DESTROY, then the restored
        // one's start at ON_CREATE.
        assertEquals(listOf(ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_CREATE, ON_START, ON_RESUME), tracker.events)
    }

    @Test fun dialogBuildsViewModelsAndTakesStyle() {
        val d = Dialog().apply { show(manager, "d") }
        val plain = PlainDialog().apply { show(manager, "p") }
        manager.executePendingTransactions()
        assertEquals("factory", (d.viewModels[B::class.java] as B).made)
        assertEquals(android.R.style.Theme_Black_NoTitleBar_Fullscreen, d.theme)
        // A style of -1 is expected to leave the theme at 0.
        assertEquals(0, plain.theme)
        // The content view is expected to sit inside the dialog's window.
        assertSame(d.dialog!!.window!!.decorView, d.view!!.rootView)
    }

    @Test fun noViewWithoutContext() {
        val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())
        // A fragment that was never attached has no context, so no view is built.
        assertNull(Frag().onCreateView(inflater, null, null))
        assertNull(Dialog().onCreateView(inflater, null, null))
    }
}
