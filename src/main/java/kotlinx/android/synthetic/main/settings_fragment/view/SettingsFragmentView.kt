// Views of layout/settings_fragment.xml, looked up by id (stands in for the retired Kotlin synthetics plugin).
package kotlinx.android.synthetic.main.settings_fragment.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.commonuicomponent.custom.DeviceListView
import com.daltanor.phonecooler.R

val View.deviceListView: DeviceListView get() = findViewById<DeviceListView>(R.id.deviceListView)
val View.spacer: View get() = findViewById<View>(R.id.spacer)
val View.rvSettings: RecyclerView get() = findViewById<RecyclerView>(R.id.rvSettings)
