/*
 * A card view that reads its custom attributes once at construction, inflates one text label into
 * itself and styles that label from them. The init block must fill every private field before
 * addTextView runs, because that method reads them all. After construction, the public setters
 * forward changes to the stored label reference. Before inflation that reference is null, so the
 * text setter then only stores the value. Selection state is copied from the card to the label.
 */
package com.daltanor.phonecooler.customviews

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.daltanor.phonecooler.R

class RazerButton(context: Context, attrs: AttributeSet) : MaterialCardView(context, attrs) {
    /**
     * Obtained from the context's layout inflater service in init; used only to inflate the label
     * layout.
     */
    private val mInflater: LayoutInflater

    /**
     * Change text in button
     */
    var text: String? = ""
        set(value) {
            field = value
            button?.text = value
        }
    private var textStyle: Int = 0
    /**
     * Resource id of a color state list, or -1 when the attribute is absent.
     */
    private var roundedTextColorSelector: Int? = 0
    private var textColor: Int = Color.BLACK
    private var textSize: Float = 12f
    /**
     * A value of -1 means no left drawable is set.
     */
    private var drawableLeft: Int = -1
    /**
     * A value of 0 keeps the gravity defined in the label layout.
     */
    private var textGravity: Int = 0
    private var textMaxLines: Int = Int.MAX_VALUE
    private val textEllipsize: Int = 0

    private var button: TextView? = null

    init {
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val array = context.obtainStyledAttributes(attrs, R.styleable.RazerButton)
        text = array.getString(R.styleable.RazerButton_rb_text)
        textStyle = array.getResourceId(R.styleable.RazerButton_rb_textStyle, R.style.Kitty_Button_Text)
        roundedTextColorSelector = array.getResourceId(R.styleable.RazerButton_rb_roundedTextColorSelector, -1)
        textColor = array.getColor(R.styleable.RazerButton_rb_textColor, Color.BLACK)
        // getDimension returns pixels, which is why the size is later applied with
        // COMPLEX_UNIT_PX.
        textSize = array.getDimension(R.styleable.RazerButton_rb_textSize, context.resources.getDimension(R.dimen._12sp))
        drawableLeft = array.getResourceId(R.styleable.RazerButton_rb_drawableLeft, -1)
        textGravity = array.getInt(R.styleable.RazerButton_rb_gravity, 0)
        textMaxLines = array.getInt(R.styleable.RazerButton_rb_maxLines, Int.MAX_VALUE)

        array.recycle()

        // Runs after every attribute is stored and the array is recycled, since it depends on
        // those fields.
        addTextView()
    }

    /**
     * Change text color in button
     *
     * @param textColor : @ColorInt Int
     */
    fun setTextColor(@ColorInt textColor: Int) {
        button?.setTextColor(textColor)
    }

    /**
     * Add a text view and set values
     */
    private fun addTextView() {
        // Not attached on inflation; the configured view is added to the card at the end of this
        // method.
        val layout = mInflater.inflate(R.layout.layout_button_text, this, false)

        button = layout.findViewById(R.id.btText)
        button?.setTextAppearance(textStyle)

        if (drawableLeft != -1) {
            button?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, drawableLeft), null, null, null)
            button?.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen._16dp)
        }
        button?.text = text

        button?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        // The plain color is set first; a selector, when present, replaces it just below.
        button?.setTextColor(textColor)
        if (roundedTextColorSelector != null && roundedTextColorSelector != -1) {
            roundedTextColorSelector?.let {
                // The same selector also tints the left drawable, so the icon follows the same
                // states as the text, such as selected.
                button?.setTextColor(resources.getColorStateList(it, null))

                roundedTextColorSelector?.let { ti ->
                    button?.compoundDrawableTintList = resources.getColorStateList(ti, null)
                }
            }
        }



        if (textGravity != 0) {
            button?.gravity = textGravity
        }
        button?.maxLines = textMaxLines

        // Codes 1 to 4 map to START, MIDDLE, END and MARQUEE; 0 leaves the label's existing
        // ellipsize setting.
        when (textEllipsize) {
            0 -> {

            }
            1 -> {
                button?.ellipsize = TextUtils.TruncateAt.START
            }
            2 -> {
                button?.ellipsize = TextUtils.TruncateAt.MIDDLE
            }
            3 -> {
                button?.ellipsize = TextUtils.TruncateAt.END
            }
            4 -> {
                button?.ellipsize = TextUtils.TruncateAt.MARQUEE
            }
        }
        addView(layout)
    }

    /**
     * Set selected state on the card and its text
     * @param selected [Boolean]
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Passing selection to the label lets selector-based text and icon colors react to it.
        button?.isSelected = selected
    }

    fun setIconResource(imageId: Int) {
        // Replaces only the left drawable. Icon padding is set only when a left drawable was
        // configured at construction.
        button?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, imageId), null, null, null)
    }

    fun setTextStyle(textStyle: Int) {
        // Applying an appearance style can replace the text color and size set at construction
        // with the values the style defines.
        button?.setTextAppearance(textStyle)
    }
}
