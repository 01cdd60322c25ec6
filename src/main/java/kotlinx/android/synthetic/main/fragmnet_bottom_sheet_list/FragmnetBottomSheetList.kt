// Views of layout/fragmnet_bottom_sheet_list.xml, looked up by id (stands in for the retired Kotlin synthetics plugin).
package kotlinx.android.synthetic.main.fragmnet_bottom_sheet_list

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.phonecooler.R

val Fragment.bottomLayout: ConstraintLayout get() = requireView().findViewById<ConstraintLayout>(R.id.bottomLayout)
val Fragment.tvBottomTitle: TextView get() = requireView().findViewById<TextView>(R.id.tvBottomTitle)
val Fragment.tvBottomDescription: TextView get() = requireView().findViewById<TextView>(R.id.tvBottomDescription)
val Fragment.rvBottomSheet: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.rvBottomSheet)
