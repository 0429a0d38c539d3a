/*
 * A progress bar that fills over a set time in milliseconds, driven by a Runnable posted to the
 * view's handler about every 16 ms. The bar's max is the duration and its progress is the elapsed
 * time. A startTime of 0 means idle. Set duration before calling start. If the view has no
 * handler, start records the time but posts nothing.
 */
package com.dalteza.fusionapplication.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dalteza.fusionapplication.databinding.TimerProgressViewBinding

class TimerProgressView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val binding = TimerProgressViewBinding.inflate(LayoutInflater.from(context), this, true)
    private var startTime: Long = 0
    var listener: CompletionListener? = null
    var duration: Int = 0
    set(value) {
        field = value
        binding.progressBar.max = value
    }

    var runner: Runnable = Runnable {
        val now = System.currentTimeMillis()
        // Example: with duration 3000, a tick 1500 ms after start sets progress to 1500 and
        // reposts. The first tick at or past 3000 ms resets the timer and calls the listener.
        if (now - startTime >= duration) {
            // Stop timing and notify listeners.
            startTime = 0
            listener?.onComplete()
        }
        else {
            // Update progress bar.
            binding.progressBar.progress = (now - startTime).toInt()
            handler?.let { it.postDelayed(runner, 16) }
        }
    }

    fun isRunning(): Boolean {
        return startTime != 0L
    }

    fun start() {
        handler?.removeCallbacks(runner)
        startTime = System.currentTimeMillis()
        handler?.post(runner)
    }

    fun stop() {
        handler?.removeCallbacks(runner)
        startTime = 0
    }

    interface CompletionListener {
        fun onComplete()
    }
}
