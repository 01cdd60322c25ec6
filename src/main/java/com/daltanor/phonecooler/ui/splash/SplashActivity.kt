/*
 * Acts as the launch screen, with a SplashPresenter deciding the next screen through the
 * SplashView callbacks below. Each callback starts one target (reconnect, device selection, force
 * update or dashboard) and then calls finish(), so the splash leaves the back stack.
 */
package com.daltanor.phonecooler.ui.splash

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import com.daltanor.commonbluetooth.base.BaseActivity
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.presenters.SplashPresenter
import com.daltanor.phonecooler.ui.dashboard.DashboardActivity
import com.daltanor.phonecooler.ui.device_selection.DeviceSelectionActivity
import com.daltanor.phonecooler.ui.scan_connect_pair.ReconnectActivity
import com.razerzone.android.ui.activity.ActivityForceUpdate

class SplashActivity : BaseActivity(), SplashView {
    override fun getContext(): Context {
        return this
    }

    /**
     * The device list goes under the "data" extra key, so ReconnectActivity must read that same
     * key.
     */
    override fun gotoReconnect(devices: ArrayList<BluetoothDevice>) {
        val mainActivity = Intent(this, ReconnectActivity::class.java)
        mainActivity.putParcelableArrayListExtra("data", devices)
        startActivity(mainActivity)
        finish()
    }

    override fun gotoDeviceSelection() {
        val mainActivity = Intent(this, DeviceSelectionActivity::class.java)
        startActivity(mainActivity)
        finish()
    }

    override fun showForceUpdate(marketUrl: String, directDownload: String) {
        val mainActivity = ActivityForceUpdate.createIntent(this, getString(R.string.app_name), marketUrl, directDownload)
        startActivity(mainActivity)
        finish()
    }

    override fun stillConnectedGotoDashboard() {
        val mainActivity = Intent(this, DashboardActivity::class.java)
        startActivity(mainActivity)
        finish()
    }

    /**
     * Lateinit: reading it through getPresenters before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: SplashPresenter

    override fun getPresenters(): List<BasePresenter<out BaseView>> {
        return arrayListOf(presenter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the presenter exists for any base-class code run
        // during that call.
        presenter = SplashPresenter(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Keep the system splash screen visible
            val splashScreen: SplashScreen = installSplashScreen()
            // The condition is always true, so on API 31+ the system splash stays visible until
            // this activity finishes and hands off to the next one.
            splashScreen.setKeepOnScreenCondition { true }
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }


}
