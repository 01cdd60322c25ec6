// Views of layout/fragment_bottom_sheet_list_with_slider.xml, looked up by id (stands in for the retired Kotlin synthetics plugin).
package kotlinx.android.synthetic.main.fragment_bottom_sheet_list_with_slider

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.phonecooler.R
import com.google.android.material.slider.Slider

val Fragment.bottomLayout: ConstraintLayout get() = requireView().findViewById<ConstraintLayout>(R.id.bottomLayout)
val Fragment.tvBottomTitle: TextView get() = requireView().findViewById<TextView>(R.id.tvBottomTitle)
val Fragment.brightnessSeekBar: Slider get() = requireView().findViewById<Slider>(R.id.brightnessSeekBar)
val Fragment.rvBottomSheet: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.rvBottomSheet)
