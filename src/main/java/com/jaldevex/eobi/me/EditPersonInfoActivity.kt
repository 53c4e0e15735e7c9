/*
 * Lets the user edit their profile (avatar, nickname, introduction and gender) and submits the
 * changes through MeViewModle. On start it asks for the current user info, and the userInfo
 * observer fills the fields and sets user and gender. Click handlers open choice dialogs for
 * gender and for picking or taking an avatar photo. The picker result arrives in onActivityResult,
 * which stores a local file path in path. Saving sends path, the trimmed texts and gender
 * together, so whatever the dialogs and picker last set is what gets submitted, and the
 * userInfoBean observer then returns the result and closes the screen.
 */
package com.jaldevex.eobi.me

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.example.library.BaseVMActivity
import com.example.library.Utils.FileUtils
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.luck.picture.lib.PictureSelector
import com.jaldevex.eobi.MeBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.UserBean
import com.jaldevex.eobi.dialog.ChooseDialog
import com.jaldevex.eobi.me.viewmodle.MeViewModle
import com.jaldevex.eobi.utils.PictureUtils
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.utils.userPhoto
import kotlinx.android.synthetic.main.activity_edit_person_info.*

class EditPersonInfoActivity : BaseVMActivity<MeViewModle>() {
    override fun getModel(): Class<MeViewModle> {
        return MeViewModle::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        click()
        // The observers are registered right after this request, and LiveData delivers its latest
        // value on observe, so a response that arrives first is still shown.
        viewModle.queryUserInfo()
        viewModle.userInfo.observe(this, object : Observer<MeBean> {
            override fun onChanged(bean: MeBean) {
                // Kept so that onActivityResult can reuse userName when it previews a new avatar.
                this@EditPersonInfoActivity.user = bean.user
                //设置头像图片
                userPhoto(bean.user.photo, bean.user.userName, rl_me_head, false, 36)
                //设置姓名
                edt_name.setText(bean.user.userName)
                //设置简介
                edt_intro.setText(bean.user.intro)
                //设置性别
                tv_sex.setText(
                    if (bean.user.gender == 0) "保密" else if (bean.user.gender == 1) "男" else "女"
                )
                // Sets the gender that will be saved. The codes are shown as 0 → 保密, 1 → 男, any
                // other value → 女.
                gender = bean.user.gender

                try {
                    // Puts the cursor after the last character of the name; any exception from
                    // this is ignored.
                    edt_name.setSelection(bean.user.userName.length)
                } catch (e: Exception) {
                }
            }
        })
        viewModle.userInfoBean.observe(this, object : Observer<UserBean> {
            override fun onChanged(bean: UserBean) {
                toast("资料修改成功")
                // Hands the updated UserBean back to the caller under the extra key "bean" with
                // RESULT_OK before closing.
                setResult(Activity.RESULT_OK, Intent().putExtra("bean", bean))
                finish()
            }
        })
    }

    // Null until the first userInfo update arrives.
    private var user: UserBean? = null
    // The dialog order differs from the stored gender codes, so choosed maps each position to a
    // code.
    var list = mutableListOf("男", "女", "保密")
    // Gender code sent on save; it stays 0 until user info loads or the user picks a value.
    var gender = 0
    /**
     * 控件点击事件
     */
    private fun click() {
        tv_sex.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ChooseDialog(this@EditPersonInfoActivity,
                    ChooseDialog.DialogBean(list, Color.parseColor("#333333")),
                    object : ChooseDialog.chooseListener {
                        override fun choosed(position: Int) {
                            // Example: picking 女 gives position 1, so gender becomes 2 and tv_sex
                            // shows list[1].
                            when (position) {
                                //男 1
                                0 -> {
                                    this@EditPersonInfoActivity.gender = 1
                                }
                                //女 2
                                1 -> {
                                    this@EditPersonInfoActivity.gender = 2
                                }
                                //保密 0
                                2 -> {
                                    this@EditPersonInfoActivity.gender = 0
                                }
                            }
                            tv_sex.setText(list.get(position))
                        }
                    }
                ).show()
            }

        })
        rl_take_photo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                ChooseDialog(this@EditPersonInfoActivity,
                    ChooseDialog.DialogBean(arrayListOf("用户相册", "拍照"), Color.parseColor("#333333")),
                    object : ChooseDialog.chooseListener {
                        override fun choosed(position: Int) {
                            // Position 0 opens the gallery with request code 100, and position 1
                            // opens the camera with request code 101. Both results come back to
                            // onActivityResult.
                            when (position) {
                                0 -> {
                                    PictureUtils.pickImg(
                                        this@EditPersonInfoActivity,
                                        100,
                                        1,
                                        3,
                                        true,
                                        false,
                                        false
                                    )
                                }
                                1 -> {
                                    PictureUtils.camera(this@EditPersonInfoActivity, 101, true)
                                }
                            }
                        }
                    }
                ).show()

            }
        })
        tv_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                var name = edt_name.text.toString().trim()
                var intro = edt_intro.text.toString().trim()
                // A blank or whitespace-only nickname stops the save with a toast; an empty
                // introduction is allowed.
                if (name.length == 0) {
                    showToast("请填写昵称")
                    return
                }
                // path is still empty here unless a cropped image has come back since the screen
                // opened.
                viewModle.editUserInfo(path, name, intro, gender)

            }
        })
        tv_cancle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })
    }

    // Local file path of the newly chosen avatar; only onActivityResult sets it.
    private var path = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so gallery and camera results take the same route. Only the
        // first selected item is read, and only if it was cropped.
        if (resultCode == RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (selectList[0].isCut) {
                val url = selectList[0].cutPath
                if (url.contains("content://")) path =
                    FileUtils.getPath(this, Uri.parse(url)) else path = url
                // The preview is drawn only after user info has loaded, because the avatar uses
                // userName.
                user?.let {
                    //设置头像图片
                    userPhoto(path, user!!.userName, rl_me_head, false, 36)
                }
            }
        }
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }

    override fun requestDataOnResume() {
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_person_info
    }
}
