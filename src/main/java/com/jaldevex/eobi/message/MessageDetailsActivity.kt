package com.jaldevex.eobi.message

import android.widget.ProgressBar
import android.widget.TextView

import com.example.library.Utils.MyLog

fun operate(tv: TextView, percent: Float, pb: ProgressBar): Int {
    MyLog.e("percent",percent.toString())
    // The whole percent is rounded to nearest: 42.37 becomes 4237, then 42 by integer division.
    val i = Math.round(percent * 100)/100
    tv.text = "$i%"
    pb.progress = i
    return i
}
