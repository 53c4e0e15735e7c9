/*
 * Handles the vest-user id list by deciding whether the user must pick an identity. A non-empty
 * list opens ChooseIndentityActivity, and the "bean" it returns is passed to fuc, while an empty
 * list calls fuc with null. The picker is started through the fragment when one is given and
 * otherwise through the activity, so a caller must supply at least one of them. All work runs on
 * the main thread, whatever thread delivers the response.
 */
package com.jaldevex.eobi.utils

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.example.library.BaseActivity
import com.example.library.BaseFragment
import com.example.library.callback.ResultCallBack
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.VestUserBean
import com.jaldevex.eobi.account.ChooseIndentityActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GoToChooseIndentityCallBack(private val type: String, private val fragment: Fragment?, private val fuc: (VestUserBean?) -> Unit, private val activity: Activity?): NetCallBack<Result<MutableList<String>>>() {

    override fun onNetSuccess(data: Result<MutableList<String>>) {
        GlobalScope.launch(Dispatchers.Main) {
            val ids = data.data

            // The ids themselves are never read; only whether any exist decides between the picker
            // and null.
            if (!ids.isEmpty()){
                val intent = Intent(BiApplication.context, ChooseIndentityActivity::class.java)
                intent.putExtra("type", type)
                if (fragment != null) {
                    (fragment as BaseFragment).goToActivityForResult(intent, object : ResultCallBack{
                        override fun getResultCallBackIntent(requestCode: Int, data: Intent) {
                            // The result intent must carry a VestUserBean under "bean", because
                            // this cast rejects null or any other type.
                            val bean = data.getSerializableExtra("bean") as VestUserBean
                            fuc.invoke(bean)
                        }

                    })
                } else {
                    // 111 is the request code for the identity picker
                    (activity as BaseActivity).goToActivityForResult(intent, 111, object : ResultCallBack{
                        override fun getResultCallBackIntent(requestCode: Int, data: Intent) {
                            val bean = data.getSerializableExtra("bean") as VestUserBean
                            fuc.invoke(bean)
                        }

                    })
                }

            }else{
                // With an empty list, no picker is shown and fuc receives null straight away.
                fuc.invoke(null)
            }
        }

    }

    /**
     * fuc is not called on failure; the failure is shown instead.
     */
    override fun onNetFailed(e: ApiException?) {
        GlobalScope.launch(Dispatchers.Main) { toast(e?.msg ?: "") }
    }

}
