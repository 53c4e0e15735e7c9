/*
 * Gives fragments the same ViewModel and loading-dialog wiring as the activity base. The model is
 * scoped to the fragment itself and built with the subclass's factory when one is given. It is
 * registered as a lifecycle observer, and its showLoading LiveData shows or hides the spinner.
 */
package com.example.library

import android.app.ProgressDialog
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.example.library.base.BaseViewModle

abstract class BaseVMFragment<T : BaseViewModle> : BaseFragment() {


    abstract fun getModel(): Class<T>

    lateinit var viewModle: T

    abstract fun getModelFactory(): ViewModelProvider.Factory?

    val progressDialog by lazy {
        // Built from mContext the first time showLoading or hideLoading runs.
        ProgressDialog(mContext)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing the fragment as owner scopes the model to this fragment, not to its host
        // activity.
        this.viewModle =
            if (getModelFactory() == null) ViewModelProvider(this).get(getModel())
            else ViewModelProvider(this, getModelFactory()!!).get(getModel())
        lifecycle.addObserver(viewModle)
        //设置加载框加载对应的数据
        viewModle.showLoading.observe(this, { showLoading ->
            if (showLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        })

    }

    /**
     * Private, unlike showLoading, so only the LiveData observer can hide the dialog.
     */
    private fun hideLoading() {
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
        // Balances the addObserver call made in onCreate.
        lifecycle.removeObserver(viewModle)
    }

}
