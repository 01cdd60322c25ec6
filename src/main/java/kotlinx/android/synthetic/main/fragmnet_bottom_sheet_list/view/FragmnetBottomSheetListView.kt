// Views of layout/fragmnet_bottom_sheet_list.xml, looked up by id (stands in for the retired Kotlin synthetics plugin).
package kotlinx.android.synthetic.main.fragmnet_bottom_sheet_list.view

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.phonecooler.R

val View.bottomLayout: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.bottomLayout)
val View.tvBottomTitle: TextView get() = findViewById<TextView>(R.id.tvBottomTitle)
val View.tvBottomDescription: TextView get() = findViewById<TextView>(R.id.tvBottomDescription)
val View.rvBottomSheet: RecyclerView get() = findViewById<RecyclerView>(R.id.rvBottomSheet)
