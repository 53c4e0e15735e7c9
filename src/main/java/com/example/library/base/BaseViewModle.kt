package com.example.library.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * runUI blocks the calling thread until ui() has finished on the main thread (in place when called
 * there); runIO launches and returns at once.
 */
open class  BaseViewModle :ViewModel(),LifecycleObserver {
    var showLoading = MutableLiveData<Boolean>()

    /**
     * 主线程
     * */
    fun runUI(ui: () -> Unit) = run {
        runBlocking {
            withContext(Dispatchers.Main.immediate) {
                ui()
            }
        }
    }

    /**
     * io线程
     * */
    fun runIO(net: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(Dispatchers.IO) {
        // Launched in viewModelScope, so this work is cancelled when the ViewModel is cleared.
        net()
    }
}
