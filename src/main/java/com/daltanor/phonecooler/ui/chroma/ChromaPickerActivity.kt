/*
 * Screen that picks lighting effects for one zone of the active device. It hosts a
 * ChromaPickerFragment in R.id.chroma_container and receives its callbacks through
 * ChromaPickerCommunicator. onEffectApply sends each chosen mode through ChromaEffectsPresenter,
 * and onClose stores the whole configuration on the manager's primary device and saves its color
 * list to shared preferences. createIntent sets the shared device and zone and packs the
 * configuration, so launches go through it. From onCreate to onDestroy the activity listens on the
 * active device's BLE adapter, and a disconnect sends it to ReconnectActivity.
 */
package com.daltanor.phonecooler.ui.chroma

import android.bluetooth.BluetoothGatt
import android.content.Context
import android.content.Intent
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.app.SharedElementCallback
import com.dorlaren.helper.chromaElementEnterTransition
import com.dorlaren.helper.chromaElementExitTransition
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty
import com.dorlaren.view.fragments.ChromaPickerCommunicator
import com.dorlaren.view.fragments.ChromaPickerFragment
import com.daltanor.commonbluetooth.base.BaseActivity
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter
import com.daltanor.commonbluetooth.base.ble.RazerBleConnectionListener
import com.daltanor.commonuicomponent.utils.findFragmentById
import com.daltanor.commonuicomponent.utils.replaceFragment
import com.daltanor.phonecooler.utils.putIntArray
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.customviews.AlertDialog
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.presenters.ChromaEffectsPresenter
import com.daltanor.phonecooler.ui.dashboard.ChromaEffectView
import com.daltanor.phonecooler.ui.scan_connect_pair.ReconnectActivity
import java.io.Serializable

class ChromaPickerActivity : BaseActivity(), ChromaPickerCommunicator, MenuItem.OnMenuItemClickListener, ChromaEffectView, RazerBleConnectionListener {

    private var alertDialog: AlertDialog? = null

    /**
     * Fetched before super.onCreate; the !! in onCreate throws there if the manager has no active
     * adapter.
     */
    var bleAdatper: RazerBleAdapter? = null
    private var chromaKitConfigData: ChromaConfiguration? = null

    private var menuNotification: MenuItem? = null
    /**
     * Created before super.onCreate; getPresenters returns an empty list, so only this field holds
     * the presenter.
     */
    lateinit var internalChromPresenter: ChromaEffectsPresenter
    override fun getPresenters(): MutableList<BasePresenter<BaseView>> = mutableListOf()


    /**
     * The target device and zone are held in companion statics. They are shared by every instance
     * and hold whatever the latest createIntent call set; the zone also goes in the intent, so a
     * recreated activity reads it back.
     */
    companion object {
        var chromaDevice: BluetoothDevice? = null
        // Stays 0 until createIntent or onCreate assigns it.
        var zoneId = 0

        fun createIntent(context: Context, chromaKitConfig: ChromaConfiguration, pChromaDevice: BluetoothDevice,
                         zoneIdParam:Int): Intent {
           chromaDevice=pChromaDevice
            zoneId=zoneIdParam
            return Intent(context, ChromaPickerActivity::class.java).apply {
                // The cast selects the Serializable overload of putExtra, matching
                // getSerializableExtra in onCreate.
                putExtra("config", chromaKitConfig as Serializable)
                putExtra("zoneId", zoneIdParam)
            }
        }
    }

    /**
     *  Set when the user navigates back, so the background transition is reversed.
     */
    private var isBackPressed = false


    override fun onCreate(savedInstanceState: Bundle?) {

        bleAdatper = RazerDeviceManager.getInstance().adapterByActiveAudioDevice
        internalChromPresenter =
            ChromaEffectsPresenter(this)
        super.onCreate(savedInstanceState)

         setContentView(R.layout.activity_chroma_container)


        setSharedElements()
        setToolbar()

        // Falls back to the static zoneId when the extra is absent.
        zoneId = intent.getIntExtra("zoneId", zoneId)
        // A missing config leaves the container without a fragment.
        chromaKitConfigData = intent.getSerializableExtra("config") as ChromaConfiguration?
        chromaKitConfigData?.let {
            attachChromaFragment(it)
        }

        // Registered here and removed in onDestroy, so disconnect callbacks reach this activity
        // only while it exists.
        bleAdatper!!.addRazerConnectionListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        bleAdatper?.removeRazerConnectionListener(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any child activity that returns RESULT_OK closes this picker as well.
        if (resultCode == RESULT_OK)
            finish()
    }

    /**
     * Setup shared elements so that the item being clicked on will be the one being animated to this activity
     */
    private fun setSharedElements() {
        // The transition name built from POSITION pairs this container with the calling view that
        // has the same name; POSITION defaults to 0.
        val position = intent.getIntExtra("POSITION", 0)

        findViewById<FrameLayout>(R.id.chroma_bg_container)
                .transitionName = getString(R.string.transition_chroma_layout, position)
        // Shared elements are drawn in the activity's own view hierarchy rather than in the window
        // overlay.
        window.setSharedElementsUseOverlay(false)
        window.sharedElementEnterTransition = chromaElementEnterTransition(
                R.id.chroma_bg_container, R.id.tvDeviceName, R.id.tvDeviceName, R.id.razerlogo, R.id.description
        )
        window.sharedElementReturnTransition = chromaElementExitTransition(
                R.id.chroma_bg_container, R.id.tvDeviceName, R.id.tvDeviceName, R.id.razerlogo, R.id.description
        )
        ActivityCompat.setEnterSharedElementCallback(this, object : SharedElementCallback() {
            override fun onSharedElementStart(sharedElementNames: List<String?>?, sharedElements: List<View?>, sharedElementSnapshots: List<View?>?) {
                super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots)
                //Fade in animation
                val transitionDrawable = findViewById<FrameLayout>(R.id.chroma_bg_container).background as TransitionDrawable
                // The cast above throws if the background is not a TransitionDrawable; on entry it
                // fades forward over 700 ms, and after a back press it reverses over 700 ms.
                if (!isBackPressed) {
                    transitionDrawable.startTransition(700)
                } else {
                    transitionDrawable.reverseTransition(700)
                }
            }

            override fun onSharedElementEnd(sharedElementNames: List<String?>?, sharedElements: List<View?>, sharedElementSnapshots: List<View?>?) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots)
            }
        })
    }

    /**
     * Setup the toolbar image and enable back navigation arrow
     */
    private fun setToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ck_ic_arrow_back)
        findViewById<AppCompatImageView>(R.id.tvDeviceName).apply {
            setImageResource(R.drawable.ic_phone_cooler_header_chroma)

            // The long click is consumed and does nothing else.
            setOnLongClickListener { return@setOnLongClickListener true }
        }


    }

    /**
     * Attach Chroma Fragment
     *
     * Reuses the ChromaFragment already in the container if there is one,
     * otherwise creates a new one from the configuration.
     */
    private fun attachChromaFragment(chromaConfigurationData: ChromaConfiguration) {
        // After recreation the restored fragment is found here, so its state is kept and not
        // rebuilt from the intent's config.
        val frag = findFragmentById(R.id.chroma_container)
        replaceFragment(R.id.chroma_container, frag ?: ChromaPickerFragment.newInstance(chromaConfigurationData))
    }


    override fun onSupportNavigateUp(): Boolean {
        // Going through onBackPressed sets isBackPressed, so the background transition reverses.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onEffectApply(chromadata: ChromaKitMode, zoneIdIndexDontUse: Int) {
        // The fragment's zone index is ignored and recomputed as the position of the static zoneId
        // in the primary device's zoneId list; for example, zoneId 3 in [1, 3, 5] gives 1, and an
        // absent zone gives -1, which is passed on unchanged.
        val nId=RazerDeviceManager.getInstance().primary.zoneId.indexOf(zoneId)
        lastChromaKitMode = chromadata
        internalChromPresenter.sendForDeviceUpdate(chromadata, nId)
    }

    var lastChromaKitMode: ChromaKitMode? = null


    override fun onClose(allChromaData: ChromaConfiguration) {

        // Unlike onEffectApply, this passes the raw zoneId, not its index.
        RazerDeviceManager.getInstance().primary
            .updateConfiguration(allChromaData, zoneId)
        try {
            // A failure to save the colors is printed and ignored; the device configuration above
            // is already updated.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putIntArray("notifColors", allChromaData.commonLibColorList).commit()
        } catch (e: Exception) {
            e.printStackTrace()

        }


    }

    /**
     * Notification settings are not handled by this picker.
     */
    override fun setNotification(notification: ChromaNotificationProperty?) {
    }


    /**
     * Reports every menu click as handled without acting on it.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return true
    }


    override fun onBackPressed() {
        isBackPressed = true
        super.onBackPressed()
    }

    override fun getContext(): Context {
        return this
    }

    override fun onDisconnected(gatt: BluetoothGatt?) {
        // A broadcast with this action goes out before the reconnect screen is launched.
        sendBroadcast(Intent("com.daltanor.penny.killme"))
        reconnect()

    }

    protected fun reconnect() {
        var intent = Intent(this, ReconnectActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("fromDisconnect", true)
        // The list is always taken from the manager, because this activity keeps no device list of
        // its own.
        intent.putParcelableArrayListExtra("data", java.util.ArrayList(RazerDeviceManager.getInstance().audioDevices))
        startActivity(intent)
        finish()
    }

    override fun isForNotification() = false
    /**
     * Of the connection callbacks, only onDisconnected acts; this one and those below are empty.
     */
    override fun onConnected(gatt: BluetoothGatt?) {

    }

    override fun onServicesDiscovered() {

    }

    override fun onMtuChange(gatt: BluetoothGatt?, mtu: Int) {

    }

    override fun onException(e: Exception?) {

    }

    override fun onLogs(logs: String?, major: Boolean) {

    }



}
