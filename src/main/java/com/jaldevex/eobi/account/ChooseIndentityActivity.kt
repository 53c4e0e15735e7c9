/*
 * Shows a searchable list of users from the view model and returns the tapped one to the calling
 * activity. The "type" extra and the current search text go to the view model on start and after
 * every edit. Results arrive through the vestUser LiveData, whose observer either fills the
 * adapter or hides the list. Tapping a row sets RESULT_OK with that item under "bean" and
 * finishes.
 */
package com.jaldevex.eobi.account

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.jaldevex.eobi.R
import com.jaldevex.eobi.account.adapter.IndentityAdapter
import com.jaldevex.eobi.account.viewmodle.IndentityViewModle
import com.jaldevex.eobi.view.ClearEditText

//选择身份
class ChooseIndentityActivity : BaseVMActivity<IndentityViewModle>() {
    private lateinit var indentityAdapter: IndentityAdapter
    /**
     * Current search text. It starts empty, so the first request in initViewAndEvents uses an
     * empty keyword.
     */
    private var key = ""
    override fun getModel(): Class<IndentityViewModle> {
        return IndentityViewModle::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_identity
    }

    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        val type = intent.getStringExtra("type")
        val editText = findViewById<ClearEditText>(R.id.edt_search)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Every edit, including clearing the field, sends a new request with the full
                // text, and the list shows whichever response is posted last.
                key = s.toString()
                viewModle.getVestUser(type, key)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        indentityAdapter = IndentityAdapter()
        val recycleview = findViewById<RecyclerView>(R.id.recycleview)
        recycleview.adapter = indentityAdapter
        recycleview.layoutManager = LinearLayoutManager(this)
        viewModle.getVestUser(type, key)
        viewModle.vestUser.observe(this, Observer {
            // The view model posts null on failure, so failures and empty results both hide the
            // list. The adapter keeps its old rows while the list is hidden.
            if (it == null || it.isEmpty()) {
                findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
            } else {
                findViewById<RecyclerView>(R.id.recycleview).visibility = View.VISIBLE
                indentityAdapter.setList(it)
            }
        })

        indentityAdapter.setOnItemClickListener { adapter, view, position ->
            setResult(RESULT_OK, Intent().apply {
                // position indexes the adapter's current data, which setList in the observer last
                // replaced.
                putExtra("bean", indentityAdapter.data[position])
            })
            finish()
        }
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            finish()
        }
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun requestDataOnResume() {
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }
}
