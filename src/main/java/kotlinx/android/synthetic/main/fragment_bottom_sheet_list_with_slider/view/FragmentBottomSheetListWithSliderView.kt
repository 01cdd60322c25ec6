// Views of layout/fragment_bottom_sheet_list_with_slider.xml, looked up by id (stands in for the retired Kotlin synthetics plugin).
package kotlinx.android.synthetic.main.fragment_bottom_sheet_list_with_slider.view

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.phonecooler.R
import com.google.android.material.slider.Slider

val View.bottomLayout: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.bottomLayout)
val View.tvBottomTitle: TextView get() = findViewById<TextView>(R.id.tvBottomTitle)
val View.brightnessSeekBar: Slider get() = findViewById<Slider>(R.id.brightnessSeekBar)
val View.rvBottomSheet: RecyclerView get() = findViewById<RecyclerView>(R.id.rvBottomSheet)
