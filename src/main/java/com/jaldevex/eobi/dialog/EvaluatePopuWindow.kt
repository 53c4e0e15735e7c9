/*
 * Shows a small popup anchored to a view that lets the user rate an item as positive, neutral or
 * negative, open it in an editor if they wrote it, or add it to or remove it from their
 * favourites. The constructor builds and wires everything in initView. showTop or showBottom then
 * place the window beside the anchor and scale it up from zero. Closing is split in two: dismiss
 * only starts a shrink animation, and the window itself closes in onAnimationEnd, which is why the
 * class listens to its own animator. Ratings go to feedBackListener, and the favourite result goes
 * to fuc through listCollect.
 */
package com.jaldevex.eobi.dialog

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.example.library.Utils.ScreenUtils
import com.jaldevex.eobi.DraftListBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.publish.PublishRichEditorActivity
import com.jaldevex.eobi.publish.PublishTalkingRichEditorActivity
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.getUserId
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.listCollect

/**
 * data holds the current rating: -2 means not yet rated, and -1, 0 and 1 are the negative, neutral
 * and positive choices.
 */
class EvaluatePopuWindow(
    var mContext: Context,
    var data: Int,
    var draftListBean: DraftListBean,
    var favourite: Boolean,
    var fuc: (Boolean) -> Unit,
    var feedBackListener: FeedBackListener
) : PopupWindow(), Animator.AnimatorListener {
    private lateinit var inflate: View
    private lateinit var ll_popu: LinearLayout

    init {
        initView()
    }

    private fun initView() {
        inflate = LayoutInflater.from(mContext).inflate(R.layout.popu_evaluate, null, false)
        // Measuring now gives measuredWidth and measuredHeight before the window is shown; showTop
        // and showBottom need them to work out where to place it.
        inflate.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        contentView = inflate
        isOutsideTouchable = true
        isFocusable = true
        ll_popu = inflate.findViewById(R.id.ll_popu)

        // Starting at scale 0 lets animate() grow the content in, and dismiss shrinks it back to
        // 0.
        contentView.scaleX = 0F
        contentView.scaleY = 0F
        val ll_positive: LinearLayout = inflate.findViewById(R.id.ll_positive)
        val llMiddle: LinearLayout = inflate.findViewById(R.id.ll_middle)
        val llNagative: LinearLayout = inflate.findViewById(R.id.ll_nagative)
        val imgPositive: ImageView = inflate.findViewById(R.id.img_positive)
        val imgMiddle: ImageView = inflate.findViewById(R.id.img_middle)
        val imgNagative: ImageView = inflate.findViewById(R.id.img_nagative)
        val tvPositive: TextView = inflate.findViewById(R.id.tv_positive)
        val tvMiddle: TextView = inflate.findViewById(R.id.tv_middle)
        val tvCollect: TextView = inflate.findViewById(R.id.tv_collect)
        val tvNagative: TextView = inflate.findViewById(R.id.tv_nagative)
        val rlEdit: LinearLayout = inflate.findViewById(R.id.rl_edit)
        val rlCollect: LinearLayout = inflate.findViewById(R.id.ll_collect)
        // At -2 every option is drawn in black so it can be chosen; at -1, 0 or 1 only the
        // matching text is selected and its icon lit; any other value leaves the layout's
        // defaults.
        when (data) {
            -2 -> {
                tvPositive.setTextColor(Color.parseColor("#333333"))
                tvMiddle.setTextColor(Color.parseColor("#333333"))
                tvNagative.setTextColor(Color.parseColor("#333333"))
                imgMiddle.setImageResource(R.drawable.ic_smile_mid_black)
                imgNagative.setImageResource(R.drawable.ic_smile_negative_black)
                imgPositive.setImageResource(R.drawable.ic_smile_positive_black)
            }
            -1 -> {
                tvPositive.isSelected = false
                tvMiddle.isSelected = false
                tvNagative.isSelected = true
                imgNagative.setImageResource(R.drawable.ic_smile_negative_light)

            }
            0 -> {
                tvPositive.isSelected = false
                tvMiddle.isSelected = true
                tvNagative.isSelected = false
                imgMiddle.setImageResource(R.drawable.ic_smile_mid_light)
            }
            1 -> {
                tvPositive.isSelected = true
                tvMiddle.isSelected = false
                tvNagative.isSelected = false
                imgPositive.setImageResource(R.drawable.ic_smile_position_light)
            }
        }

        // Only the item's own author gets the edit row.
        rlEdit.visibility = if (draftListBean.userId != getUserId()) View.GONE else View.VISIBLE
        tvCollect.text = if (favourite) "取消收藏" else "收藏"
        // The rating rows respond only while data is -2, so a rated item can't be re-rated here;
        // this row reports 1, the middle row 0 and the negative row -1.
        ll_positive.setOnClickListener {   //积极
            if (data == -2) {
                feedBackListener.feedBack(1)
                dismiss()
            }
        }
        llMiddle.setOnClickListener { //中立

            if (data == -2) {
                feedBackListener.feedBack(0)
                dismiss()
            }
        }
        llNagative.setOnClickListener { //消极
            if (data == -2) {
                feedBackListener.feedBack(-1)
                dismiss()
            }
        }

        // Type "1" opens the talking editor and every other type opens the standard one; both
        // receive the same bean under "draftBean".
        rlEdit.setOnClickListener {
            val intent = Intent()
            if (draftListBean.type == "1") {
                intent.setClass(mContext, PublishTalkingRichEditorActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("draftBean", draftListBean)
                intent.putExtras(bundle)
            } else {
                intent.setClass(mContext, PublishRichEditorActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("draftBean", draftListBean)
                intent.putExtras(bundle)
            }

            mContext.startActivity(intent)
            dismiss()
        }

        // A signed-out user goes to login and the popup stays open; otherwise the opposite state
        // is requested, so favourite true sends 0 and false sends 1.
        rlCollect.setOnClickListener {
            if (!isLogin()) {
                goToLoginActivity(mContext)
                return@setOnClickListener
            }
            listCollect(if (favourite) 0 else 1, draftListBean.messageId, fuc)
            dismiss()
        }

    }


    fun animate() {
        contentView.animate().scaleX(1F).scaleY(1F).start()
    }

    /**
     * This doesn't close the window at once: registering this object as the animator listener
     * makes onAnimationEnd call super.dismiss after the shrink ends.
     */
    override fun dismiss() {  //隐藏窗口的方法

        contentView.animate().scaleX(0F).scaleY(0F).setListener(this).start()
    }

    /**
     * Right-aligns the popup 16dp from the screen edge and places it above the anchor; for
     * example, with a 1080px screen, 16dp = 48px and a 300px popup, x = 1032 - 300 = 732, and y =
     * anchor top minus popup height.
     */
    fun showTop(v: View) {
        ll_popu.setBackgroundResource(R.drawable.ic_evaluate_bottom)
        val location = IntArray(2)// 用来存储x，y轴位置
        v.getLocationOnScreen(location)//获取在整个屏幕内的绝对坐标，注意这个值是要从屏幕顶端算起，也就是包括了通知栏的高度
        val width = ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dp2px(mContext, 16)
        showAtLocation(
            v,
            Gravity.NO_GRAVITY,
            width - inflate.measuredWidth,
            location[1] - inflate.measuredHeight
        )


        animate()
    }

    /**
     * Same x as showTop, but y = anchor top + anchor height, so the popup sits just below the
     * anchor.
     */
    fun showBottom(v: View) {
        ll_popu.setBackgroundResource(R.drawable.ic_evaluate_top)
        val location = IntArray(2)// 用来存储x，y轴位置
        v.getLocationOnScreen(location)//获取在整个屏幕内的绝对坐标，注意这个值是要从屏幕顶端算起，也就是包括了通知栏的高度
        val width = ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dp2px(mContext, 16)
        showAtLocation(
            v,
            Gravity.NO_GRAVITY,
            width - inflate.measuredWidth,
            location[1] + v.measuredHeight
        )


        animate()
    }

    override fun onAnimationRepeat(animation: Animator?) {

    }

    /**
     * The window actually closes here, once the shrink started by dismiss has ended.
     */
    override fun onAnimationEnd(animation: Animator?) {
        super.dismiss()
    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationStart(animation: Animator?) {

    }


    /**
     * Receives 1, 0 or -1 from the rating rows.
     */
    interface FeedBackListener {
        fun feedBack(type: Int)
    }

}
