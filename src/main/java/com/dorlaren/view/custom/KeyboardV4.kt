package com.dorlaren.view.custom

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import com.dorlaren.R

/**
 * The in-layout hex keyboard (R.id.ckKeyboard under root). Every key whose text is one character
 * types that character into the field it was shown for; ckKeyDelete deletes, ckKeyEnter closes the
 * keyboard and calls the enter listener. The field it types into is marked selected.
 */
class KeyboardV4(private val activity: Activity, root: View) {

    private val keyboard: View = root.findViewById(R.id.ckKeyboard)
    private var target: EditText? = null
    private var enterListener: (() -> Unit)? = null

    val isShowing: Boolean
        get() = keyboard.visibility == View.VISIBLE

    init {
        bindKeys(keyboard)
        root.findViewById<View>(R.id.ckKeyDelete).setOnClickListener { deleteBeforeCursor() }
        root.findViewById<View>(R.id.ckKeyEnter).setOnClickListener {
            hideCustomKeyboard()
            enterListener?.invoke()
        }
    }

    fun setEnterListener(listener: () -> Unit) {
        enterListener = listener
    }

    fun showCustomKeyboard(view: View) {
        target?.isSelected = false
        target = view as? EditText
        view.isSelected = true
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
        keyboard.visibility = View.VISIBLE
    }

    fun hideCustomKeyboard() {
        keyboard.visibility = View.GONE
        // Focus is dropped so that touching the same field again opens the keyboard again.
        target?.clearFocus()
    }

    private fun bindKeys(view: View) {
        if (view is ViewGroup) view.children.forEach { bindKeys(it) }
        else if (view is TextView && view.text.length == 1) view.setOnClickListener { type(view.text) }
    }

    private fun type(key: CharSequence) {
        val field = target ?: return
        val text = field.text ?: return
        val start = field.selectionStart.coerceAtLeast(0)
        val end = field.selectionEnd.coerceAtLeast(0)
        text.replace(minOf(start, end), maxOf(start, end), key)
    }

    private fun deleteBeforeCursor() {
        val field = target ?: return
        val text = field.text ?: return
        val start = field.selectionStart.coerceAtLeast(0)
        val end = field.selectionEnd.coerceAtLeast(0)
        if (start != end) text.delete(minOf(start, end), maxOf(start, end))
        else if (start > 0) text.delete(start - 1, start)
    }
}
