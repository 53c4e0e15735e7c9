/*
 * Exercises the library's screen plumbing under Robolectric: a bus that delivers EventCenter posts
 * to main-thread and worker subscribers, an activity base that subscribes to those events and
 * manages fragments, result callbacks and a loading dialog, view-model helpers that move work
 * between IO and main threads, and an MVP presenter with a retry function. TestActivity and
 * TestFragment fill in the abstract hooks and expose protected helpers so the tests can call them.
 * Asynchronous steps are awaited by idling the main looper in a polling loop with a five-second
 * limit, because work posted to the main looper runs only when the test idles it.
 */
package com.example.library

import android.app.Activity
import android.app.Application
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.example.library.base.BaseMvpPresenter
import com.example.library.base.BaseView
import com.example.library.base.BaseViewModle
import com.example.library.callback.ResultCallBack
import com.example.library.event.EventCenter
import com.example.library.net.RetryFuction
import com.example.library.rxbus.RxBusHelper
import com.example.library.rxbus.RxBusSubscriber
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Concrete subclass with no members, so the view-model base can be built through the activity and
 * fragment bases and also constructed directly in the view-model thread test.
 */
class TestModel : BaseViewModle()

/**
 * Records the code of each received event in events, in arrival order. isRegistReceiveEvent
 * returns true, so the base subscribes this activity to the bus, and the lifecycle test depends on
 * that.
 */
class TestActivity : BaseVMActivity<TestModel>() {
    val events = mutableListOf<Int>()
    override fun getModel() = TestModel::class.java
    override fun getModelFactory(): ViewModelProvider.Factory? = null
    override fun getLayoutId() = android.R.layout.simple_list_item_1
    override fun initViewAndEvents() {}
    override fun requestDataOnResume() {}
    /**
     * The !! throws on a null event, and these tests only post non-null EventCenter objects.
     */
    override fun onGetEvent(eventCenter: EventCenter<*>?) { events.add(eventCenter!!.code) }
    override fun isRegistReceiveEvent() = true
    override fun isTransParentStateBar() = false
    override fun isHighLightStateBar() = true
    /**
     * Exposes the base's protected addFragment with the window's content container as the parent.
     * Calling it again with a fragment that is already added and hidden must make that fragment
     * visible again.
     */
    fun add(f: Fragment, tag: String) = addFragment(android.R.id.content, f, tag)
    /**
     * Forwards a vararg that may contain nulls. The test passes a null first to check that null
     * entries are skipped.
     */
    fun hide(vararg f: Fragment?) = hideFragment(*f)
}

class TestFragment : BaseVMFragment<TestModel>() {
    var created = false
    override fun getModel() = TestModel::class.java
    override fun getModelFactory(): ViewModelProvider.Factory? = null
    override fun getLayoutId() = android.R.layout.simple_list_item_1
    /**
     * requireView() throws when the fragment has no view, so created becoming true shows the
     * layout was inflated before initViewAndEvents ran. The fragment does not register for bus
     * events.
     */
    override fun initViewAndEvents() { created = requireView() != null }
    override fun isRegistReceiveEvent() = false
    override fun onGetEvent(eventCenter: EventCenter<*>?) {}
}

/** L3 event bus and L4 screen bases, view-model threads, MVP presenter and retry. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseScreensTest {
    /**
     * Runs every task currently queued on the main looper. Main-thread deliveries in these tests
     * only execute when this is called.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The worker subscriber is read through a blocking queue because it runs off the test thread,
     * while the main subscriber only fires when the looper is idled. A String is posted before the
     * event, and onMain must end with exactly one entry, so posts of any other type are filtered
     * out by class.
     */
    @Test fun l3_eventsReachMainAndWorkSubscribers() {
        val onMain = mutableListOf<String>()
        // Thread-safe queue, so the worker subscriber can add to it while the test thread polls
        // with a timeout.
        val onWork = java.util.concurrent.LinkedBlockingQueue<Int>()
        val subs = CompositeDisposable()
        RxBusHelper.doOnMainThread(EventCenter::class.java, subs, object : RxBusSubscriber<EventCenter<String>>() {
            override fun onEvent(event: EventCenter<String>) { onMain.add("${event.code}:${event.data}:${Looper.myLooper() == Looper.getMainLooper()}") }
        })
        RxBusHelper.doOnWorkThread(EventCenter::class.java, subs, object : RxBusSubscriber<EventCenter<String>>() {
            override fun onEvent(event: EventCenter<String>) { onWork.add(event.code) }
        })
        Thread.sleep(300) // the helpers subscribe on an io thread
        RxBusHelper.post("not an event")
        RxBusHelper.post(EventCenter(101, "隐藏红点"))
        assertEquals(101, onWork.poll(5, java.util.concurrent.TimeUnit.SECONDS))
        val end = System.currentTimeMillis() + 5000
        // Each pass runs queued main-thread work and then sleeps to give the io thread time to
        // hand the event over. After five seconds the loop gives up and lets the assertion below
        // report the failure.
        while (onMain.isEmpty() && System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
        // The single entry encodes code, data and whether the callback ran on the main looper. One
        // equality check therefore covers all three and also shows that the String post was
        // dropped.
        assertEquals(listOf("101:隐藏红点:true"), onMain)
        subs.dispose()
        // This post comes after subs.dispose(). The size check confirms that the disposed
        // subscriptions no longer receive events.
        RxBusHelper.post(EventCenter(102, ""))
        idle()
        assertEquals(1, onMain.size)
    }

    /**
     * Takes one activity through event subscription, fragment add, hide and re-add, result
     * callbacks, the loading dialog driven by the view model, and unsubscription on destroy.
     */
    @Test fun l4_activityBaseWiresEventsFragmentsResultsAndLoading() {
        val controller = Robolectric.buildActivity(TestActivity::class.java).setup()
        val activity = controller.get()
        Thread.sleep(300) // the base subscribes on an io thread
        activity.postEvent(EventCenter(1001, null))
        val end = System.currentTimeMillis() + 5000
        while (activity.events.isEmpty() && System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
        assertEquals(listOf(1001), activity.events)

        val fragment = TestFragment()
        activity.add(fragment, "home")
        idle()
        assertTrue(fragment.created)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("home") === fragment)
        // The null entry must be skipped, and the fragment must still be hidden.
        activity.hide(null, fragment)
        idle()
        assertTrue(fragment.isHidden)
        activity.add(fragment, "home")
        idle()
        assertFalse(fragment.isHidden)

        val results = mutableListOf<Intent?>()
        val callback = ResultCallBack { _, data -> results.add(data) }
        activity.goToActivityForResult(Intent("pick"), 7, callback)
        // receiveResult matches the reply to the pending request by its intent, so the callback
        // registered with request code 7 is looked up. A RESULT_CANCELED reply must leave results
        // empty.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(results.isEmpty())
        activity.goToActivityForResult(Intent("pick"), 7, callback)
        val back = Intent().putExtra("id", 3)
        // Only the RESULT_OK reply reaches the callback. It carries an Intent with id 3, and
        // results must then hold exactly that one Intent.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, back)
        assertEquals(3, results.single()!!.getIntExtra("id", 0))

        // LiveData.setValue notifies active observers at once, so the dialog can be checked
        // without idling. true must show a ProgressDialog and false must hide it.
        activity.viewModle.showLoading.value = true
        assertTrue((ShadowDialog.getLatestDialog() as ProgressDialog).isShowing)
        activity.viewModle.showLoading.value = false
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        controller.destroy()
        // Posted after destroy: events must still hold only 1001, so the base has dropped its bus
        // subscription.
        activity.postEvent(EventCenter(1007, null))
        idle()
        assertEquals(listOf(1001), activity.events)
    }

    @Test fun l4_viewModelRunsIoOffMainAndUiOnMain() {
        val model = TestModel()
        var ioThread: Thread? = null
        var uiThread: Thread? = null
        // runIO returns a job whose body records its own thread and then hands a block to runUI,
        // which must land on the main thread. The loop idles the main looper while waiting so that
        // the main-thread hop can run.
        val job = model.runIO { ioThread = Thread.currentThread(); model.runUI { uiThread = Thread.currentThread() } }
        while (!job.isCompleted) { idle(); Thread.sleep(5) }
        assertTrue(ioThread != Looper.getMainLooper().thread)
        assertEquals(Looper.getMainLooper().thread, uiThread)

        // Called on the main thread, runUI runs there in place; the watchdog ends a wait that would never end.
        val main = Thread.currentThread()
        val watchdog = Executors.newSingleThreadScheduledExecutor().schedule({ main.interrupt() }, 5, TimeUnit.SECONDS)
        var inPlace = false
        // No idle follows this call, so inPlace is true only if runUI ran the block synchronously
        // on the calling main thread.
        model.runUI { inPlace = true }
        watchdog.cancel(false)
        assertTrue(inPlace)
    }

    @Test fun l4_presenterAndRetry() {
        val presenter = BaseMvpPresenter<BaseView>()
        presenter.attachView(object : BaseView {
            override fun showLoading(msg: String?) {}
            override fun hideLoading() {}
        })
        // Observable.never keeps the subscription open, so isDisposed can only become true through
        // removeDisposable.
        val pending = Observable.never<Int>().subscribe()
        presenter.addDisPosable(pending)
        presenter.removeDisposable()
        assertTrue(pending.isDisposed)

        var attempts = 0
        Observable.defer { attempts++; Observable.error<Int>(IOException("down")) }
            .retryWhen(RetryFuction(1)).test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS).assertError(IOException::class.java)
        // attempts counts subscriptions: RetryFuction(1) on an IOException gives the first try
        // plus one retry, 2 in all, and then the IOException is passed on.
        assertEquals(2, attempts)
        attempts = 0
        Observable.defer { attempts++; Observable.error<Int>(IllegalStateException()) }
            .retryWhen(RetryFuction(3)).onErrorReturnItem(0).blockingFirst()
        // A single attempt shows that RetryFuction does not retry an IllegalStateException, even
        // with a limit of 3. onErrorReturnItem(0) turns the passed-on error into a value, so
        // blockingFirst returns instead of throwing.
        assertEquals(1, attempts)
    }
}
