/*
 * Opens the pairing flow and records the chosen device in preferences and analytics, and has a
 * hidden header-tap switch between staging and production. onCreate hands every supported device
 * to ScanPairActivity through checkIfNotneedToShowSlection and then finishes, because that method
 * returns true on every call. The remaining members handle fragment selections, a shared-profile
 * change check in onResume and the settings menu.
 */
package com.daltanor.phonecooler.ui.device_selection

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.google.firebase.analytics.FirebaseAnalytics
import com.daltanor.commonbluetooth.base.model.SharedResourceUtil
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.ui.scan_connect_pair.ScanPairActivity
import com.daltanor.phonecooler.ui.settings.SettingsActivity
import com.daltanor.phonecooler.ui.splash.SplashActivity
import com.daltanor.phonecooler.utils.AudioSharedDeviceUtil
import com.daltanor.phonecooler.utils.C
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils
import java.io.File
import kotlin.system.exitProcess

class DeviceSelectionActivity : AppCompatActivity(), DeviceSelectionFragment.OnListFragmentInteractionListener {

	var clicksCount = 0

	val resetHandler = Handler()
	/**
	 * Runs 5 seconds after the first header tap. At least 11 taps in that window flip the
	 * "staging" preference, delete each cache subdirectory on an IO thread, wait 3 seconds and end
	 * the process.
	 */
	val resetRunnable = Runnable {
		if (clicksCount > 10) {
			val toggle = !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("staging", C.isStagingDefault)

			val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
			editor.putBoolean("staging", toggle).apply()

			if (toggle) Toast.makeText(this, "Switching to STAGING", Toast.LENGTH_LONG).show()
			else Toast.makeText(this, "Switching to PROD", Toast.LENGTH_LONG).show()

			GlobalScope.launch(Dispatchers.IO) {
				// Only directories are removed; plain files directly inside the cache directory
				// are kept.
				for (s in cacheDir.list()) {
					val f = File(cacheDir, s)
					if (f.isDirectory) {
						FileUtils.deleteDirectory(f)
					}
				}

				delay(3000)

				withContext(Dispatchers.Main) {
					exitProcess(1)
				}

			}

			// Both branches reset the count, so the next tap opens a fresh window.
			clicksCount = 0
		} else {
			clicksCount = 0
		}
	}

	override fun onListFragmentInteraction(item: BluetoothDevice) {

		// Stores the chosen device id under skin_id before ScanPairActivity is started.
		PreferenceManager.getDefaultSharedPreferences(this)
			.edit()
			.putInt("skin_id", item.device_id)
			.apply()

		startActivity(Intent(this, ScanPairActivity::class.java).also {
			val list = arrayListOf<BluetoothDevice>()
			list.add(item)
			it.putParcelableArrayListExtra("data", list)
			it.putExtra("isHome", true)
		})

		// log event
		val b = Bundle()
		b.putString("device_name", item.name)
		FirebaseAnalytics.getInstance(this).logEvent("choose_device", b)

	}

	fun checkIfNotneedToShowSlection(): Boolean {
		val list = ArrayList<BluetoothDevice>()
		list.addAll(C.supportedDevices)

		startActivity(Intent(this, ScanPairActivity::class.java).also {

			it.putParcelableArrayListExtra("data", list)
			it.putExtra("isHome", true)
		})

		// log event
		val b = Bundle()
		// Throws if C.supportedDevices is empty, because first() needs at least one element.
		b.putString("device_name", list.first().name)
		FirebaseAnalytics.getInstance(this).logEvent("choose_device", b)
		return true

	}


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)


		// The check returns true on every call, so onCreate finishes here and the steps below
		// never run.
		if (checkIfNotneedToShowSlection()) {
			finish()
			return
		}


		setContentView(R.layout.device_selection_activity)
		setUpToolbar(findViewById(R.id.toolbar))


		// Baseline that onResume compares against to detect a change in the shared resource list.
		sharedProfileCount = SharedResourceUtil.getList(this).size


		if (savedInstanceState == null) {
			supportFragmentManager.beginTransaction()
				.replace(R.id.container, DeviceSelectionFragment.newInstance(1))
				.commitNow()
		}


		findViewById<AppCompatImageView>(R.id.ivHeader).setOnClickListener {
			// Only the first tap schedules the check, so taps are counted within 5 seconds of it.
			if (clicksCount == 0) resetHandler.postDelayed(resetRunnable, 5000)
			clicksCount++
		}
	}

	var sharedProfileCount = 0

	override fun onResume() {
		super.onResume()

		AudioSharedDeviceUtil.checkForSharedResource(this, false)

		if (RazerDeviceManager.getInstance().activeAudioDevices.isNotEmpty()) {
			// Restarts at SplashActivity with a cleared task when audio devices are active and the
			// shared list is non-empty and has changed size. For example, a baseline of 0 and a
			// current size of 1 triggers the restart.
			if (sharedProfileCount != SharedResourceUtil.getList(this).size && SharedResourceUtil.getList(this).size > 0) {
				val i = Intent(this, SplashActivity::class.java)
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				startActivity(i)
				finish()
			}
		}
	}

	private fun setUpToolbar(toolbar: androidx.appcompat.widget.Toolbar) {
		setSupportActionBar(toolbar)
		findViewById<AppCompatImageView>(R.id.ivHeader).setImageResource(R.drawable.ic_header_hazel_final)
		findViewById<View>(R.id.emptyView).visibility = View.VISIBLE
	}

	private fun onMenuSelected() {
		startActivity(Intent(this, SettingsActivity::class.java))
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.menu_settings, menu)
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == R.id.menu_settings) {
			onMenuSelected()
		}
		return super.onOptionsItemSelected(item)
	}
}
