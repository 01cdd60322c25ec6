// Views of layout/item_bottom_sheet_list.xml, looked up by id (stands in for the retired Kotlin synthetics plugin).
package kotlinx.android.synthetic.main.item_bottom_sheet_list.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.daltanor.phonecooler.R

val View.icon: ImageView get() = findViewById<ImageView>(R.id.icon)
val View.tvSettingsTitle: TextView get() = findViewById<TextView>(R.id.tvSettingsTitle)
val View.ivSelectedIcon: ImageView get() = findViewById<ImageView>(R.id.ivSelectedIcon)
