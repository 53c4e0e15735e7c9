/*
 * Attaches a ViewModel of the type the subclass chooses to the activity and mirrors its
 * showLoading LiveData onto a spinner dialog. onCreate gets the model through the subclass's
 * factory, or the default one when that is null. It then registers the model as a lifecycle
 * observer before observing showLoading. onDestroy removes the observer again.
 */
package com.example.library

import android.app.ProgressDialog
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.example.library.base.BaseViewModle

abstract class BaseVMActivity<T : BaseViewModle> : BaseActivity() {


    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModle: T

    abstract fun getModel(): Class<T>
    /**
     * Returning null makes onCreate use ViewModelProvider's default factory.
     */
    abstract fun getModelFactory(): ViewModelProvider.Factory?

    private val progressDialog by lazy {
        // Created on first access, which is the first showLoading or hideLoading call.
        ProgressDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {


        // ViewModelProvider returns the instance already held in this activity's store, so it
        // survives configuration changes.
        this.viewModle =
            if (getModelFactory() == null) ViewModelProvider(this).get(getModel())
            else ViewModelProvider(this, getModelFactory()!!).get(getModel())
        lifecycle.addObserver(viewModle)
        super.onCreate(savedInstanceState)
        //设置加载框加载对应的数据
        viewModle.showLoading.observe(this, { showLoading ->
            if (showLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        })

    }


    fun hideLoading() {
        if (progressDialog != null && progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    fun showLoading() {
        // The back key can dismiss the dialog, but a touch outside it cannot.
        progressDialog.setCancelable(true)
        progressDialog.setMessage("加载中")
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(viewModle)
    }

}
