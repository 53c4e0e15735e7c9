/*
 * A formatting toolbar for a text editor: it inflates its layout, wires each button, and forwards
 * every tap to the optional commendListener as a ClickType value. The keyboard, font and sort tabs
 * are kept mutually exclusive through their isSelected flags and matching underline images, and
 * these tabs decide whether the scrollable panel necs is shown. The keyBordShow flag is updated by
 * the callbacks registered in keyBord, and it stops the font and sort tabs from opening necs while
 * the keyboard is reported open. The styleCheck and clear methods let the owner set the highlight
 * state of the style buttons from outside.
 */
package com.jaldevex.eobi.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import com.example.library.Utils.MyLog
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.SoftKeyBoardListener

/**
 * All three constructors call init, so the layout is inflated and wired the same way whether the
 * view is built in code or from XML.
 */
class ToolView : LinearLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * These views are assigned in init, which every constructor runs, so they are set before any
     * other method can be called.
     */
    lateinit var rlfont: RelativeLayout
    lateinit var rlkeybord: RelativeLayout
    lateinit var rl_choosecompany: RelativeLayout
    lateinit var rl_choose_industry: RelativeLayout
    lateinit var rl_sort: RelativeLayout
    lateinit var rl_photo: RelativeLayout
    lateinit var rl_topic: RelativeLayout
    lateinit var img_line_keybord: ImageView
    lateinit var img_line_font: ImageView
    lateinit var img_line_sort: ImageView
    lateinit var img_blod: ImageView
    lateinit var img_left: ImageView
    lateinit var img_sort: ImageView
    lateinit var necs: NestedScrollView
    lateinit var ll_sort: LinearLayout
    /**
     * This is true only between a keyBoardShow callback and the next keyBoardHide callback, and it
     * stays false until keyBord has been called.
     */
    var keyBordShow = false


    fun init(context: Context) {
        // The layout is inflated with this view as its root, so the child views are attached
        // directly to this view.
        LayoutInflater.from(context).inflate(R.layout.layout_rich_tool, this)
        rlkeybord = findViewById(R.id.rl_keybord)
        rlfont = findViewById(R.id.rl_font)
        rl_choosecompany = findViewById(R.id.rl_choose_company)
        rl_choose_industry = findViewById(R.id.rl_choose_industry)
        rl_sort = findViewById(R.id.rl_sort)
        rl_photo = findViewById(R.id.rl_photo)
        rl_topic = findViewById(R.id.rl_topic)
        img_line_keybord = findViewById(R.id.img_line_keybord)
        img_line_font = findViewById(R.id.img_line_font)
        img_line_sort = findViewById(R.id.img_line_sort)
        img_blod = findViewById(R.id.img_blod)
        img_left = findViewById(R.id.img_left)
        img_sort = findViewById(R.id.img_sort)
        ll_sort = findViewById(R.id.ll_sort)
        necs = findViewById(R.id.necs)

        rlkeybord.setOnClickListener {
            // Tapping a tab that is already selected does nothing, so the listener is not notified
            // twice for the same tab.
            if (!rlkeybord.isSelected) {
                rlkeybord.isSelected = true
                rlfont.isSelected = false
                rl_sort.isSelected = false
                necs.visibility = View.GONE
                img_line_keybord.visibility = View.VISIBLE
                img_line_font.visibility = View.INVISIBLE
                img_line_sort.visibility = View.INVISIBLE
                commendListener?.commend(ClickType.TYPE_KEY_BORD)
            }
        }
        rlfont.setOnClickListener {
            if (!rlfont.isSelected) {
                rlkeybord.isSelected = false
                rlfont.isSelected = true
                rl_sort.isSelected = false
                img_line_keybord.visibility = View.INVISIBLE
                img_line_font.visibility = View.VISIBLE
                img_line_sort.visibility = View.INVISIBLE

                // The font tab shows the bold button and hides ll_sort, while the sort tab does
                // the reverse, so the same panel shows different controls.
                img_blod.visibility = View.VISIBLE
                ll_sort.visibility = View.GONE
                commendListener?.commend(ClickType.TYPE_FONT)
                // The panel only opens while the keyboard is not reported open; if it stays
                // hidden, keyBoardHide opens it later.
                if (!keyBordShow) {
                    necs.visibility = View.VISIBLE
                }
            }
        }
        // These buttons collapse the panel but leave the tab selection unchanged.
        rl_choosecompany.setOnClickListener {
            necs.visibility = View.GONE
            commendListener?.commend(ClickType.TYPE_CHOOSE_COMPANY)
        }
        rl_choose_industry.setOnClickListener {
            necs.visibility = View.GONE
            commendListener?.commend(ClickType.TYPE_CHOOSE_INSTURY)
        }
        rl_sort.setOnClickListener {
            if (!rl_sort.isSelected) {
                rlkeybord.isSelected = false
                rlfont.isSelected = false
                rl_sort.isSelected = true
                img_line_keybord.visibility = View.INVISIBLE
                img_line_font.visibility = View.INVISIBLE
                img_line_sort.visibility = View.VISIBLE
                img_blod.visibility = View.GONE
                ll_sort.visibility = View.VISIBLE
                commendListener?.commend(ClickType.TYPE_SORT)
                if (!keyBordShow) {
                    necs.visibility = View.VISIBLE
                }
            }
        }
        rl_photo.setOnClickListener {
            necs.visibility = View.GONE
            commendListener?.commend(ClickType.TYPE_PHOTO)
        }
        rl_topic.setOnClickListener {
            necs.visibility = View.GONE
            commendListener?.commend(ClickType.TYPE_TOPIC)
        }
        // The style buttons only send notifications; their highlight state is set by styleCheck
        // and clear.
        img_blod.setOnClickListener {
            commendListener?.commend(ClickType.TYPE_BOLD)
        }
        img_sort.setOnClickListener {
            commendListener?.commend(ClickType.TYPE_LIST_ORDER)
        }
        img_left.setOnClickListener {
            commendListener?.commend(ClickType.TYPE_LIST_LEFT)
        }
    }

    /**
     * This resets the bold and ordered-list highlights; img_left keeps its state.
     */
    fun clear() {
        img_blod.isSelected = false
        img_sort.isSelected = false
    }

    /**
     * The panel is collapsed only when the keyboard tab is not selected.
     */
    fun hide() {
        if (!rlkeybord.isSelected) {
            necs.visibility = View.GONE
        }
    }

    // Sizes the tool panel to the soft keyboard height and syncs the tab state with the keyboard
    fun keyBord(activity: Activity) {
        SoftKeyBoardListener.setListener(
            activity,
            object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                override fun keyBoardShow(height: Int) {
                    keyBordShow = true
                    // For example, a reported height of 800 gives necs a height of 800 at full
                    // width, so the panel can fill the keyboard's space once the keyboard closes.
                    val layoutParams = necs.layoutParams
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.height = height
                    necs.layoutParams = layoutParams
                    // The keyboard tab is forced to selected here, but necs visibility is not
                    // changed.
                    rlkeybord.isSelected = true
                    rlfont.isSelected = false
                    rl_sort.isSelected = false
                    img_line_keybord.visibility = View.VISIBLE
                    img_line_font.visibility = View.INVISIBLE
                    img_line_sort.visibility = View.INVISIBLE
                }

                override fun keyBoardHide(height: Int) {
                    keyBordShow = false
                    // If the user picked font or sort while the keyboard was open, the panel was
                    // held back by keyBordShow and appears now; otherwise it is collapsed.
                    if (rlfont.isSelected || rl_sort.isSelected) {
                        necs.visibility = View.VISIBLE
                    } else {
                        necs.visibility = View.GONE
                    }
                    // Only the keyboard tab is cleared, so a font or sort selection survives.
                    rlkeybord.isSelected = false
                    img_line_keybord.visibility = View.INVISIBLE
                }
            })
    }

    /**
     * Each tag is logged, then each highlight is set by an exact, case-sensitive match: ["BOLD"]
     * turns bold on and turns left and ordered list off, and an empty list turns all three off.
     */
    fun styleCheck(types: List<String>) {
        for (tag in types) {
            MyLog.e("status", tag)
        }
        img_blod.isSelected = types.contains("BOLD")
        img_left.isSelected = types.contains("JUSTIFYLEFT")
        img_sort .isSelected = types.contains("INSERTORDEREDLIST")

    }

    /**
     * This is null by default, and every click uses a safe call, so without a listener a tap only
     * changes view state.
     */
    var commendListener: CommendListener? = null

    /**
     * The single method receives the ClickType for whichever control was tapped.
     */
    interface CommendListener {
        fun commend(type: ClickType)
    }
}
