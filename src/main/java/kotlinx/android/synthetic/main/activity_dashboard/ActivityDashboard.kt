// Views of layout/activity_dashboard.xml, looked up by id (stands in for the retired Kotlin synthetics plugin).
package kotlinx.android.synthetic.main.activity_dashboard

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.commonuicomponent.custom.BatteryLevelView
import com.daltanor.phonecooler.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.textview.MaterialTextView

val Activity.clDashboard: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.clDashboard)
val Activity.appBarContent: LinearLayout get() = findViewById<LinearLayout>(R.id.appBarContent)
val Activity.clAppBarContent: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.clAppBarContent)
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)
val Activity.ivHeader: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.ivHeader)
val Activity.ivHomeFromConnecting: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.ivHomeFromConnecting)
val Activity.progressBar: CircularProgressIndicator get() = findViewById<CircularProgressIndicator>(R.id.progressBar)
val Activity.ivTemperatureCircle: BatteryLevelView get() = findViewById<BatteryLevelView>(R.id.ivTemperatureCircle)
val Activity.rvHomeOptions: RecyclerView get() = findViewById<RecyclerView>(R.id.rvHomeOptions)
val Activity.llUpdater: LinearLayout get() = findViewById<LinearLayout>(R.id.llUpdater)
val Activity.btFirmwareUpdate: MaterialButton get() = findViewById<MaterialButton>(R.id.btFirmwareUpdate)
val Activity.btFirmwareStartTransfer: MaterialButton get() = findViewById<MaterialButton>(R.id.btFirmwareStartTransfer)
val Activity.ivFirmwareReleaseNote: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.ivFirmwareReleaseNote)
val Activity.clUploading: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.clUploading)
val Activity.pbUploading: ProgressBar get() = findViewById<ProgressBar>(R.id.pbUploading)
val Activity.tvProgress: MaterialTextView get() = findViewById<MaterialTextView>(R.id.tvProgress)
val Activity.tvFilterChange: MaterialTextView get() = findViewById<MaterialTextView>(R.id.tvFilterChange)
val Activity.emptyView: View get() = findViewById<View>(R.id.emptyView)
