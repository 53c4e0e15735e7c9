/*
 * Requests the vest-user ids with status 1 and passes the reply to GoToChooseIndentityCallBack
 * along with the caller's fragment or activity and callback.
 */
package com.jaldevex.eobi.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.VestUserBean

fun chooseIndentityTask(type: String, fragment: Fragment?, fuc: (VestUserBean?) -> Unit, activity: Activity?){
    VMRetrofitManager.getInstane().get("https://api.app.example/api/1.1/user/vestuser/ids", mapOf("status" to 1), GoToChooseIndentityCallBack(type, fragment, fuc, activity) )
}
