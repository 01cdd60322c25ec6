package com.dorlaren.view.fragments

import android.content.ClipData
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.dorlaren.R
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaZone
import com.dorlaren.utils.getHexString
import com.dorlaren.view.adapters.LibraryColorAdapter
import com.dorlaren.view.adapters.PatternAdapter
import com.dorlaren.view.custom.KeyboardV4
import com.dorlaren.view.custom.NestedBottomScrollView
import com.dorlaren.view.hue.MultiHuePicker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import timber.log.Timber

class ChromaPickerFragment :
    Fragment(R.layout.ck_fragment_chroma_picker) {

    private var communicator: ChromaPickerCommunicator? = null

    var selectedZoneIndex = 0
    var selectedChromaMode: ChromaKitMode? = null
    private lateinit var smoothScroller: LinearSmoothScroller
    private var selectedModeIndex = 0
    private var chromaConfigData: ChromaConfiguration? = null
    private var colorAdapter: LibraryColorAdapter? = null
    private lateinit var behavior: BottomSheetBehavior<NestedScrollView>

    private var isFromUpdate = false
    private var isPortDisabled = false

    private var screenInches = 5.0
    private var _minScreenInches = 5.65

    private var r = ""
    private var g = ""
    private var b = ""
    private var onBackPress = false

    private lateinit var customKeyBoard: KeyboardV4
    private var patternAdapter: PatternAdapter? = null

    private var selectedColorIndex = 0
    private var selectedChromaZone: ChromaZone? = null

    private var sameSnapPos = false
    /**
     * NO_POSITION means no item has been snapped yet in that list.
     */
    private var snapPositionMode = RecyclerView.NO_POSITION
    private var snapPositionZone = RecyclerView.NO_POSITION
    /**
     * Each list gets its own PagerSnapHelper, because a SnapHelper can be attached to only one
     * RecyclerView at a time.
     */
    private val snapHelperChromaMode: SnapHelper = PagerSnapHelper()

    /**
     * Built on first access, so the adapter is only created when the snap lists are set up.
     */
    private val chromaModeAdapter by lazy(ChromaModeAdapterInitializer(this))

    private val snapHelperEffects = PagerSnapHelper()

    private val chromaSupportedEffectsAdapter by lazy(ChromaSupportedEffectsAdapterInitializer(this))

    private val libClickListener = object : LibraryColorAdapter.OnItemClickListener {
        override fun onLongClick(view: View) {
            // The dragged view itself is passed as the drag's local state with an empty plain-text
            // clip. The trash layout becomes visible as the drag starts.
            view.startDragAndDrop(ClipData.newPlainText("", ""), View.DragShadowBuilder(view), view, 0)
            requireView().findViewById<LinearLayout>(R.id.trashLayout).visibility = View.VISIBLE
        }

        override fun onClick(color: Int, position: Int) {
            requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker)
                .setRgb(Color.red(color), Color.green(color), Color.blue(color))
        }

        override fun onAudio(position: Int) {

        }

        override fun onMute(position: Int) {
            // Applies only while the second color (index 1) is selected and not already muted, so
            // repeated taps change nothing.
            if (selectedColorIndex == 1 && selectedChromaMode != null && !selectedChromaMode!!.isSecondColorIsMuted()) {
                selectedChromaMode?.setSecondColorIsMuted(true)
                requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker).setMuteSecondColorThumb(true)
            }
        }

        override fun onAdd(position: Int) {
            try {
                val color: Int = requireView()
                    .findViewById<MultiHuePicker>(R.id.multiColorPicker).getCurrentColor()
                colorAdapter?.insert(color)
                // After an insert, the color list scrolls back to position 0.
                smoothScroller.targetPosition = 0
                requireView().findViewById<RecyclerView>(R.id.rvColors).layoutManager?.startSmoothScroll(smoothScroller)
            } catch (e: Exception) {
            }
        }
    }
    private var hexTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            // Acts only on exactly six characters while the hex field is selected, so hex text
            // written by the R, G and B watchers does not echo back into those fields. For
            // example, "FF8000" splits into R=255, G=128 and B=0.
            if (editable.length == 6 && requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).isSelected) {
                val intR = Integer.valueOf(editable.subSequence(0, 2).toString(), 16)
                val intG = Integer.valueOf(editable.subSequence(2, 4).toString(), 16)
                val intB = Integer.valueOf(editable.subSequence(4, 6).toString(), 16)
                Timber.e(
                    "[hexTextWatcher] r=" + intR + " b=" + intB + " g=" + intG + "  rgb=" + Color.rgb(
                        intR, intG, intB
                    )
                )
                requireView().findViewById<AppCompatEditText>(R.id.etColorRK).setText(intR.toString())
                requireView().findViewById<AppCompatEditText>(R.id.etColorGK).setText(intG.toString())
                requireView().findViewById<AppCompatEditText>(R.id.etColorBK).setText(intB.toString())
            }
        }
    }
    private var gTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            // Runs only while the G field is selected and not empty, so values written in by the
            // hex watcher do not start another round of updates.
            if (!requireView().findViewById<AppCompatEditText>(R.id.etColorGK).isSelected || editable.length <= 0) {
                return
            }
            // An empty R or B field counts as 0. For example, G="128" with R and B empty gives hex
            // for rgb(0, 128, 0).
            val intR = Integer.valueOf(
                if (requireView().findViewById<AppCompatEditText>(R.id.etColorRK).text.toString()
                        .isNotEmpty()
                ) requireView().findViewById<AppCompatEditText>(R.id.etColorRK).text.toString() else "0"
            )
            val intB = Integer.valueOf(
                if (requireView().findViewById<AppCompatEditText>(R.id.etColorBK).text.toString()
                        .isNotEmpty()
                ) requireView().findViewById<AppCompatEditText>(R.id.etColorBK).text.toString() else "0"
            )
            // This hex text does not feed back into the RGB fields, because the hex watcher
            // ignores changes while its own field is not selected.
            requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).setText(
                getHexString(Color.rgb(intR, Integer.valueOf(editable.toString()), intB))
            )
        }
    }
    private var bTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            // Same guard as the G watcher: only typing in the selected B field refreshes the hex
            // text.
            if (!requireView().findViewById<AppCompatEditText>(R.id.etColorBK).isSelected || editable.length <= 0) {
                return
            }
            val intR = Integer.valueOf(
                if (requireView().findViewById<AppCompatEditText>(R.id.etColorRK).text.toString()
                        .isNotEmpty()
                ) requireView().findViewById<AppCompatEditText>(R.id.etColorRK).text.toString() else "0"
            )
            val intG = Integer.valueOf(
                if (requireView().findViewById<AppCompatEditText>(R.id.etColorGK).text.toString()
                        .isNotEmpty()
                ) requireView().findViewById<AppCompatEditText>(R.id.etColorGK).text.toString() else "0"
            )
            requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).setText(
                getHexString(Color.rgb(intR, intG, Integer.valueOf(editable.toString())))
            )
        }
    }
    private var rTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            // Same guard as the G watcher: only typing in the selected R field refreshes the hex
            // text.
            if (!requireView().findViewById<AppCompatEditText>(R.id.etColorRK).isSelected || editable.length <= 0) {
                return
            }
            val intR = Integer.valueOf(editable.toString())
            val intB = Integer.valueOf(
                if (requireView().findViewById<AppCompatEditText>(R.id.etColorBK).text.toString()
                        .isNotEmpty()
                ) requireView().findViewById<AppCompatEditText>(R.id.etColorBK).text.toString() else "0"
            )
            val intG = Integer.valueOf(
                if (requireView().findViewById<AppCompatEditText>(R.id.etColorGK).text.toString()
                        .isNotEmpty()
                ) requireView().findViewById<AppCompatEditText>(R.id.etColorGK).text.toString() else "0"
            )
            requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).setText(
                getHexString(Color.rgb(intR, intG, intB))
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        calculateScreenSize()

        // Assigned on every view creation, before the configuration check, so this lateinit is
        // always set once onViewCreated runs.
        behavior = BottomSheetBehavior
            .from(requireView().findViewById<NestedBottomScrollView>(R.id.nsBottom))

        // Without a configuration, or when initVariableData returns false, nothing is filled and
        // no listeners are attached.
        chromaConfigData?.let { nonNullConfig ->
            if (initVariableData(it = nonNullConfig)) {
                fillUI()
                initCommonZone()
            }
        }
    }

    private fun initCommonZone() {
        setLibraryItems(hasMute = true, has7color = false)

        if (isFromUpdate) {
        } else {
            // The bottom sheet is set up only when isFromUpdate is false.
            setBottomSheet()
            isFromUpdate = false
        }
        setUpKeyBoard(requireView().findViewById(R.id.clParentFragment))
        initSnapAdapters()
        initSupportedView()
        initListeners()
    }

    companion object {
        /**
         * Values are stored in fields, not in the arguments Bundle. A fragment recreated by the
         * system therefore starts with chromaConfigData null, and onViewCreated skips all
         * configuration setup.
         */
        fun newInstance(
            chromaConfigList: ChromaConfiguration,
        ): ChromaPickerFragment {
            return ChromaPickerFragment().apply {
                this.selectedZoneIndex = chromaConfigList.selectedZoneIndex
                this.chromaConfigData = chromaConfigList
            }
        }
    }
}
