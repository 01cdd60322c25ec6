package com.dorlaren.view.fragments

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorlaren.R
import com.dorlaren.helper.InputFilterMinMax
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.properties.WavePatterns
import com.dorlaren.utils.getHexString
import com.dorlaren.view.adapters.LibraryColorAdapter
import com.dorlaren.view.custom.BrightnessSeekBar
import com.dorlaren.view.custom.KeyboardV4
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView

class ChromaPickerFragment: Fragment() {

    private lateinit var customKeyBoard: KeyboardV4
    private var colorAdapter: LibraryColorAdapter? = null
    private var communicator: ChromaPickerCommunicator? = null
    private var selectedColorIndex: Int = 0

    /**
     * A mode with wave patterns shows only the pattern list and keeps intensity disabled; the
     * color buttons and hex group are hidden.
     */
    private fun setSelectionMode(mode: ChromaKitMode) {
        if (mode.supportedWavePatterns != null) {
            disableIntensity()
            requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).visibility = View.GONE
            requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).visibility = View.GONE
            requireView().findViewById<Group>(R.id.groupColorHex).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvPatternList).visibility = View.VISIBLE
            setPatternAdapter(mode.supportedWavePatterns!!)
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvPatternList).visibility = View.GONE
            setFirmwareColorsButton(mode.hasFirmwareColor)
            // colors is read only when hasUserSelection is true, so such a mode must hold an entry
            // at selectedColorIndex. Otherwise white is used as the button tint.
            setUserColorButton(mode.hasUserSelection, if (mode.hasUserSelection) mode.colors[selectedColorIndex] else Color.WHITE)
            // User color controls become active only when the mode both offers user selection and
            // has it switched on.
            setSelectionModeProperties(mode.isUserColorModeActivated && mode.hasUserSelection)
            // Intensity is forced to full (255) when there are no colors or the user color mode is
            // off, so no reduced brightness carries over.
            if (mode.colors.isEmpty()) requireView().findViewById<BrightnessSeekBar>(R.id.sbIntensity).progress = 255
            else if (!mode.isUserColorModeActivated) requireView().findViewById<BrightnessSeekBar>(R.id.sbIntensity).progress = 255
        }
    }

    /**
     * The two buttons are styled as opposites. The active one is at full scale with a white
     * stroke, and the other is at 0.95 scale with a black stroke.
     */
    private fun setSelectionModeProperties(userModeOrFirmwareMOde: Boolean) {
        if (userModeOrFirmwareMOde) enableIntensity() else disableIntensity()

        requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).animate().scaleX(if (userModeOrFirmwareMOde) 1f else 0.95f).scaleY(if (userModeOrFirmwareMOde) 1f else 0.95f).duration = 50
        requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).strokeColor = if (userModeOrFirmwareMOde) ColorStateList.valueOf(Color.WHITE) else ColorStateList.valueOf(Color.BLACK)

        // scaleY tests the negated flag with its branches swapped, so it always equals scaleX.
        requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).animate().scaleX(if (userModeOrFirmwareMOde) 0.95f else 1f).scaleY(if (!userModeOrFirmwareMOde) 1f else 0.95f).duration = 50
        requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).strokeColor = if (userModeOrFirmwareMOde) ColorStateList.valueOf(Color.BLACK) else ColorStateList.valueOf(Color.WHITE)

        // INVISIBLE rather than GONE keeps the hex group's space reserved, so the layout does not
        // shift when toggling.
        requireView().findViewById<Group>(R.id.groupColorHex).visibility = if (userModeOrFirmwareMOde) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<MaterialCardView>(R.id.mcHexText).alpha = if (userModeOrFirmwareMOde) 1.0f else 0.3f
        requireView().findViewById<RecyclerView>(R.id.rvColors).alpha = if (userModeOrFirmwareMOde) 1.0f else 0.3f
        requireView().findViewById<AppCompatTextView>(R.id.etHexText).isEnabled = userModeOrFirmwareMOde
        requireView().findViewById<RecyclerView>(R.id.rvColors).isEnabled = userModeOrFirmwareMOde
        // Passing null detaches the listener, so library colors can be picked only in user mode.
        colorAdapter?.setClickListener(if (userModeOrFirmwareMOde) libClickListener else null)
    }

    private fun enableIntensity() {
        requireView().findViewById<BrightnessSeekBar>(R.id.sbIntensity).enable()
    }

    private fun disableIntensity() {
        requireView().findViewById<BrightnessSeekBar>(R.id.sbIntensity).disable()
    }


    private fun setFirmwareColorsButton(firwmareColorsEnabled: Boolean)
    {
        if (firwmareColorsEnabled) {
            requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).visibility = View.VISIBLE
            requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).alpha = 1.0f
            requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).strokeWidth = 2f

        } else {
            requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).visibility = View.GONE
        }
    }

    private fun setUserColorButton(userColorsEnabled: Boolean, colorInt: Int)
    {
        requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).imageTintList = ColorStateList.valueOf(colorInt)
        requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).contentDescription = getHexString(colorInt)
        if (userColorsEnabled) {
            requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).visibility = View.VISIBLE
            requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).alpha = 1.0f
            requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).strokeWidth = 2f
        } else {
            requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host activity must implement ChromaPickerCommunicator or this cast throws. Any other
        // context leaves communicator null.
        if (context is Activity) communicator = context as ChromaPickerCommunicator
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment holds no reference to the activity after detaching.
        communicator = null
    }

    /**
     * Uses requireView(), so this must run only after the fragment's view exists.
     */
    private fun setUpKeyBoard(view: View){
        customKeyBoard = KeyboardV4(requireActivity(), view)
        customKeyBoard.setEnterListener {
            onEnterListener()
        }
        // Assigning filters replaces any existing ones, so only the 0–255 range check applies.
        requireView().findViewById<AppCompatEditText>(R.id.etColorRK).filters = arrayOf<InputFilter>(InputFilterMinMax(0f, 255f))       // MIN, MAX
        requireView().findViewById<AppCompatEditText>(R.id.etColorBK).filters = arrayOf<InputFilter>(InputFilterMinMax(0f, 255f))         // MIN, MAX
        requireView().findViewById<AppCompatEditText>(R.id.etColorGK).filters = arrayOf<InputFilter>(InputFilterMinMax(0f, 255f))         // MIN, MAX

        // Text input type with the soft keyboard suppressed means KeyboardV4 is the only input
        // source for these fields.
        requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).setRawInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).setShowSoftInputOnFocus(false)
        requireView().findViewById<AppCompatEditText>(R.id.etColorRK).setRawInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<AppCompatEditText>(R.id.etColorRK).setShowSoftInputOnFocus(false)
        requireView().findViewById<AppCompatEditText>(R.id.etColorGK).setRawInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<AppCompatEditText>(R.id.etColorGK).setShowSoftInputOnFocus(false)
        requireView().findViewById<AppCompatEditText>(R.id.etColorBK).setRawInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<AppCompatEditText>(R.id.etColorBK).setShowSoftInputOnFocus(false)

        // Clicking the card clears the current hex values before focusing, so entry starts empty.
        requireView().findViewById<MaterialCardView>(R.id.mcHexText).setOnClickListener{
            resetHexValues()
            requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).requestFocus()
        }

        requireView().findViewById<LinearLayout>(R.id.llHex).setOnClickListener{
            requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).requestFocus()
        }

        // Only focus gain is handled, and losing focus leaves the keyboard and watcher as they
        // are. Watcher ids are 1 for hex, 2 for R, 3 for G and 4 for B.
        requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // rowDisable is hidden only for hex entry and is shown for the R, G and B fields.
                requireView().findViewById<View>(R.id.rowDisable).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llHex).isSelected = true
                customKeyBoard.showCustomKeyboard(view)
                setTextWatcher(1)
            }
        }

        requireView().findViewById<AppCompatEditText>(R.id.etColorRK).onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                setTextWatcher(2)
                requireView().findViewById<View>(R.id.rowDisable).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llHex).isSelected = false
                customKeyBoard.showCustomKeyboard(view)
            }
        }

        requireView().findViewById<AppCompatEditText>(R.id.etColorGK).onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                setTextWatcher(3)
                requireView().findViewById<LinearLayout>(R.id.llHex).isSelected = false
                requireView().findViewById<View>(R.id.rowDisable).visibility = View.VISIBLE
                customKeyBoard.showCustomKeyboard(view)
            }
        }

        requireView().findViewById<AppCompatEditText>(R.id.etColorBK).onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<LinearLayout>(R.id.llHex).isSelected = false
                setTextWatcher(4)
                requireView().findViewById<View>(R.id.rowDisable).visibility = View.VISIBLE
                customKeyBoard.showCustomKeyboard(view)
            }
        }
    }
}
