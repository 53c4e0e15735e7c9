/*
 * Runs a phone-number and verification-code login screen on top of a view model and reacts to the
 * two LiveData streams it exposes. Text watchers on both inputs decide when the login and
 * send-code buttons are enabled. Sending a code checks the phone, then calls viewModle.getCode.
 * Each codeData emission starts a 60-tick countdown whose disposable is kept for onDestroy. A
 * loginData emission stores the token and user id in MMKV, binds the push alias, posts a
 * login_suucess event and closes the screen. A "token_time_out" extra clears the stored login
 * token and changes what the back button does.
 */
package com.jaldevex.eobi.login

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.example.library.BaseVMActivity
import com.example.library.event.EventCenter
import com.example.library.net.RxManager
import com.igexin.sdk.PushManager
import com.jaldevex.eobi.R
import com.jaldevex.eobi.event.MainLoginResult
import com.jaldevex.eobi.follow.FollowActivity
import com.jaldevex.eobi.login.viewmodle.LoginViewModle
import com.jaldevex.eobi.utils.Constants
import com.jaldevex.eobi.utils.MMKV
import com.jaldevex.eobi.utils.goToNomalWebActivity
import com.jaldevex.eobi.utils.toast
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_login.*

const val login_suucess = 1001
/**
 * Event codes passed through EventCenter by postEvent, one for a successful login and one for
 * leaving an expired session.
 */
const val login_time_out = 1007

/**
 * The activity is itself the TextWatcher for edt_code, while edt_phone gets its own anonymous
 * watcher.
 */
class LoginActivity : BaseVMActivity<LoginViewModle>(), TextWatcher {
    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }


    override fun getModel(): Class<LoginViewModle> {
        return LoginViewModle::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initViewAndEvents() {
       if (intent!=null){
           // Any non-empty value marks an expired session; onBackPressed reads it again later.
           tokenTimeOut = intent.getStringExtra("token_time_out")
           if (!TextUtils.isEmpty(tokenTimeOut))
           {
               MMKV.removeLoginToken()
           }
       }
        edt_code.addTextChangedListener(this)
        edt_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Same rule as the activity's own afterTextChanged, so typing in either field
                // updates the login button.
                bt_login.isEnabled =
                    edt_phone.text.isNotEmpty() && edt_code.text.isNotEmpty()

                // While a countdown runs, the label holds the suffix written in down(), so typing
                // cannot re-enable the button mid-countdown; otherwise 10 characters disable it
                // and 11 enable it.
                if (!tv_send_code.text.contains("重新获取")) tv_send_code.isEnabled =
                    edt_phone.text.toString().length>=11
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }
        })
        tv_send_code.setOnClickListener {
            val phone = edt_phone.text.toString().trim()
            // trim only strips the ends, so inner spaces count toward the required 11 characters.
            if (phone.length!=11){
                toast("手机号错误，请重新输入")
                return@setOnClickListener
            }
            viewModle.getCode(phone)
        }
        viewModle.codeData.observe(this, Observer {
                // Null emissions are ignored; each non-null one starts a fresh 60-tick countdown.
                it?.let {
                    // 60-second countdown before a new code can be requested
                    disPosable = RxManager.downTime(60, object : RxManager.downCallBack {
                        override fun downFinish() {
                            // When the countdown ends, the button is re-enabled only if the phone
                            // field still has at least 11 characters.
                            tv_send_code.isEnabled =
                                edt_phone.text.toString().length>=11

                            tv_send_code.text = "发送验证码"
                        }

                        override fun down(nowTime: Long) {
                            tv_send_code.text = "(${nowTime})重新获取"
                            // Disabled on every tick, because the phone watcher could have enabled
                            // it between ticks.
                            tv_send_code.isEnabled = false
                        }
                    })
                }
            })
        bt_login.setOnClickListener {
          dologin()
        }

        viewModle.loginData.observe(this, Observer {
            // Token and id are written before the event is posted and the screen finishes, so
            // listeners of the event can read them.
            MMKV.saveString("user_token", it.token)
            MMKV.saveString("user_id", it.userId)
            PushManager.getInstance().bindAlias(this@LoginActivity, it.userId, Constants.push_num)
            // A login with isFocus == 0 opens the follow screen. Any other value only records
            // "is_follow". The activity finishes in both cases.
            if (it.isFocus == 0) goToActivity(FollowActivity::class.java) else MMKV.saveBool(
                "is_follow", true
            )
            postEvent(EventCenter<MainLoginResult>(login_suucess, MainLoginResult("登录成功")))

         finish()
        })
back.setOnClickListener {
    onBackPressed()
}
        tv_web.setOnClickListener {
            goToNomalWebActivity(mContext, "隐私政策", "https://app-site.example/private")

        }
    }
    override fun onBackPressed() {
        // An expired session posts login_time_out and finishes instead of taking the default back
        // behaviour.
        if (!TextUtils.isEmpty(tokenTimeOut)){
            postEvent(EventCenter<MainLoginResult>(login_time_out, MainLoginResult("登录过期")))
           finish()
        }else{
            super.onBackPressed()

        }
    }

    private fun dologin() {

        // Only the phone is validated here; the code is checked for emptiness only through the
        // login button's enabled state.
        val phone = edt_phone.text.toString().trim()
        val code = edt_code.text.toString().trim()
        if (phone.length!=11){
            toast("手机号错误，请重新输入")
            return
        }
        viewModle.login(phone, code)
    }

    override fun requestDataOnResume() {

    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {


    }
    private var tokenTimeOut: String ?= null

    override fun isTransParentStateBar(): Boolean {
        return true
    }



    override fun isHighLightStateBar(): Boolean {
        return false
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun afterTextChanged(s: Editable) {
        bt_login.isEnabled =
            edt_phone.text.isNotEmpty() && edt_code.text.isNotEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

/**
 * Keeps only the latest countdown; disposing it in onDestroy stops ticks from updating views after
 * destruction.
 */
private var disPosable: Disposable ?= null
    override fun onDestroy() {
        super.onDestroy()
       disPosable?.dispose()
    }
}
