/*
 * Runs the main dashboard screen for a connected accessory. Presenters are built in onCreate and
 * call back into the view methods here, which add option rows to the adapter, update the
 * temperature gauge and drive the firmware banner. Firmware updates flow from
 * onFirmwareUpdateAvailable or onShowStartTransfer through onProgress to showUpdaterButton, whose
 * button opens a caution dialog that starts Dfuactivity. animationEnd gates the settings menu
 * until the intro animations finish, and the release-note icon's view tag carries the notes
 * between callbacks. Tapping the header more than ten times within five seconds flips the staging
 * preference.
 */
package com.daltanor.phonecooler.ui.dashboard

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.preference.PreferenceManager
import android.text.Html
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Explode
import androidx.transition.TransitionManager
import com.google.android.material.appbar.AppBarLayout
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.phonecooler.utils.setSingleOnClickListener
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.adapters.HomeOptionAdapter
import com.daltanor.phonecooler.customviews.AlertDialog
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.FanSpeedSettings
import com.daltanor.phonecooler.model.Features
import com.daltanor.phonecooler.model.GamingModeSettings
import com.daltanor.phonecooler.model.OptionItem
import com.daltanor.phonecooler.model.QUICKSettings
import com.daltanor.phonecooler.model.QuickConnectHost
import com.daltanor.phonecooler.model.RangeBoosterSettings
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.model.effects.Effect
import com.daltanor.phonecooler.model.effects.Offeffect
import com.daltanor.phonecooler.presenters.ChromaInternalPresenter
import com.daltanor.phonecooler.presenters.DeviceConnectivityPresenter
import com.daltanor.phonecooler.presenters.FanSettingsPresenter
import com.daltanor.phonecooler.presenters.FirmwareUpdatePresenter
import com.daltanor.phonecooler.presenters.NotificationAlertPresenter
import com.daltanor.phonecooler.presenters.RangeBoosterSettingsPresenter
import com.daltanor.phonecooler.presenters.ThermometerPresenter
import com.daltanor.phonecooler.services.TaskChecker
import com.daltanor.phonecooler.ui.base.BaseConnectivityActivity
import com.daltanor.phonecooler.ui.connectivity.ConnectivityView
import com.daltanor.phonecooler.ui.device_selection.DeviceSelectionActivity
import com.daltanor.phonecooler.ui.dfu.DfuReleaseFragment
import com.daltanor.phonecooler.ui.dfu.Dfuactivity
import com.daltanor.phonecooler.ui.help.WebActivity
import com.daltanor.phonecooler.ui.settings.SettingsActivity
import com.daltanor.phonecooler.ui.ui.SmartLinkBottomSheet
import com.daltanor.phonecooler.utils.C
import com.daltanor.phonecooler.utils.PixelUtil
import com.daltanor.phonecooler.utils.TITLE
import com.daltanor.phonecooler.utils.URL_STRING
import com.daltanor.phonecooler.utils.cubicBezierGlass
import kotlinx.android.synthetic.main.activity_dashboard.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Several callbacks of the implemented view interfaces have empty bodies, so the activity
 * satisfies them without reacting to those events.
 */
class DashboardActivity : BaseConnectivityActivity(), TemperatureView, DashboardFragment.DashboardInteraction,
    ConnectivityView, GamingModeSettingsView, FirmwareUpdateView, RangeBoostSettingsView,
    QuickSettingsView, OnboardingView, SmartLinkBottomSheet.SmartLinkBottomSheetListener,
    ForceFwUpdateVew, FanSettingsView, ChromaInternalView, NotificationAlertView {
    /**
     * Assigned a CrashProofLinearLayout in setOptions.
     */
    var layoutManger: LinearLayoutManager? = null
    /**
     * Every presenter callback that adds a row goes through addWithPriority on this adapter. It
     * must be assigned before any of those callbacks arrive, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: HomeOptionAdapter
    private lateinit var viewModel: DashboardViewModel
    override fun getThisParent(): Activity {
        return this
    }

    @Volatile
    var lastLightingUxUpdate = 0L

    lateinit var fanSettingsPresenter: FanSettingsPresenter
    lateinit var chromaInternalPresenter: ChromaInternalPresenter
    lateinit var connectivityPresenster: DeviceConnectivityPresenter
    lateinit var firmwareUpdatePresenter: FirmwareUpdatePresenter
    lateinit var audioDevices: ArrayList<BluetoothDevice>
    lateinit var rangeBoosterSettingsPresenter: RangeBoosterSettingsPresenter
    /**
     * Holds the same DashboardViewModel instance as viewModel, because ViewModelProvider returns
     * one instance per owner and class. Gaming mode settings and the last disconnect time are
     * stored here.
     */
    lateinit var model: DashboardViewModel
    lateinit var thermometerPresenter: ThermometerPresenter
    /**
     * Shows the range booster switch as on only when the selected value is exactly 1. Any other
     * value, such as 0 or 2, leaves it off.
     */
    override fun onRangeBoosterReady(
        available: MutableList<RangeBoosterSettings>,
        selectedSetting: RangeBoosterSettings
    ) {
        adapter.addWithPriority(
            OptionItem(
                Features.RANGE_BOOSTER,
                R.drawable.ic_range_booster,
                getString(R.string.range_booster),
                getString(R.string.increase_bluetooth_range),
                0,
                isSwitchChecked = selectedSetting.value == 1,
                isSwitchEnabled = true
            )
        )
    }

    /**
     * The icon's click handler reads this tag when it builds the release-notes dialog. A null here
     * produces an empty message there.
     */
    override fun onReleaseNotes(notes: String?) {
        ivFirmwareReleaseNote.tag = notes
    }

    /**
     * Both cases share the same button behaviour, which opens the install caution dialog. Only the
     * label differs: a blocking update reads as available, and a non-blocking one reads as ready
     * to install.
     */
    override fun onFirmwareReadyToInstall(blockingType: Boolean, firmwareUPadeReleaseNote: String) {
        if (blockingType) {
            showUpdaterButton(getString(R.string.firmware_update_available), firmwareUPadeReleaseNote)
        } else {
            showUpdaterButton(getString(R.string.ready_to_install), firmwareUPadeReleaseNote)
        }
    }

    /**
     * Keeps the notes for the release-note dialog and exposes a single-click button that asks the
     * presenter to begin sending firmware.
     */
    override fun onShowStartTransfer(releaseNotes: String) {
        ivFirmwareReleaseNote.visibility = View.VISIBLE
        ivFirmwareReleaseNote.tag = releaseNotes
        btFirmwareStartTransfer.visibility = View.VISIBLE
        btFirmwareStartTransfer.setSingleOnClickListener {
            firmwareUpdatePresenter.startTransfer()
        }
    }

    /**
     * Leaves the screen unchanged while the connected primary device's firmware adapter reports
     * blocking. Any exception from that lookup is swallowed, so progress is still shown.
     */
    override fun onProgress(percentage: Float, releaseNotes: String) {
        try {
            if (RazerDeviceManager.getInstance().isConnected) {
                if (RazerDeviceManager.getInstance().primary.firmwareUpdateAdapter != null && RazerDeviceManager.getInstance().primary.firmwareUpdateAdapter.isBlocking) {
                    return
                }
            }
        } catch (e: Exception) {
        }
        try {
            ivFirmwareReleaseNote.visibility = View.VISIBLE
            ivFirmwareReleaseNote.tag = releaseNotes
        } catch (e: Exception) {
        }
        clUploading.visibility = View.VISIBLE
        btFirmwareStartTransfer.visibility = View.GONE
        // percentage is a fraction that is truncated. For example, 0.456 becomes 45 and 0.999
        // becomes 99, so only a full 1.0 reaches 100 and switches the button to install.
        var progress_ = (percentage * 100).toInt()
        setFirmwareProgress(progress_)
        if (progress_ == 100) {
            showUpdaterButton(getString(R.string.ready_to_install), releaseNotes)
        }
    }

    /**
     * Hides every updater view and removes the list's bottom padding. When the staging preference
     * is set, it then runs NoFirmwareUpdateAction on the main thread through a coroutine.
     */
    override fun noFirmwareUpdate() {
        llUpdater.visibility = View.GONE
        clUploading.visibility = View.GONE
        btFirmwareUpdate.visibility = View.GONE
        btFirmwareStartTransfer.visibility = View.GONE
        rvHomeOptions.setPadding(0, 0, 0, 0)
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("staging", C.isStagingDefault)
        ) {
            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    NoFirmwareUpdateAction(this@DashboardActivity).invoke()
                }
            }
        }
    }

    override fun onFirmwareUpdateAvailable() {
        showFirmwareUpdateUI()
    }

    /**
     * The disconnect time is written to the view model before reconnect() runs.
     */
    override fun gotoReconnect() {
        model.lastDisconnect = System.currentTimeMillis()
        reconnect()
    }

    /**
     * Stores the chosen setting in the view model, then adds a switch row that is checked only
     * when the value is 1.
     */
    override fun onGamingModeReady(
        available: MutableList<GamingModeSettings>,
        selectedSetting: GamingModeSettings
    ) {
        model.gamingModeSettings.value = selectedSetting
        adapter.addWithPriority(
            OptionItem(
                Features.GAMING_MODE,
                R.drawable.ic_gaming_mode,
                getString(R.string.game_mode_assign),
                getString(R.string.low_latency_transfers),
                0,
                isSwitchChecked = selectedSetting.value == 1,
                isSwitchEnabled = true,
            )
        )
    }

    /**
     * The base class's killed flag stops a reconnect attempt once the activity is being torn down.
     */
    override fun onDisconnected(audioDevice: BluetoothDevice?) {
        if (killed) return
        gotoReconnect()
    }

    /**
     * Each listed presenter is a lateinit field, so calling this before onCreate assigns them
     * throws.
     */
    override fun getPresenters(): MutableList<BasePresenter<out BaseView>> {
        return arrayListOf(
            notificationAlertPresenter, chromaInternalPresenter, thermometerPresenter, connectivityPresenster, firmwareUpdatePresenter,
            fanSettingsPresenter
        )
    }

    lateinit var notificationAlertPresenter: NotificationAlertPresenter
    /**
     * Presenters are assigned before super.onCreate so that getPresenters can return them during
     * base setup. setContentView must precede setOptions, whose coroutine touches the synthetic
     * views. That coroutine uses Dispatchers.Main, so it runs after onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        notificationAlertPresenter = NotificationAlertPresenter(this)
        thermometerPresenter = ThermometerPresenter(this)
        chromaInternalPresenter = ChromaInternalPresenter(this, this)
        connectivityPresenster = DeviceConnectivityPresenter(this)
        fanSettingsPresenter = FanSettingsPresenter(this)
        firmwareUpdatePresenter = FirmwareUpdatePresenter(this)
        rangeBoosterSettingsPresenter = RangeBoosterSettingsPresenter(this)
        // The receiver lets another component close the dashboard. It is unregistered in
        // onDestroy.
        registerReceiver(killDashboard, IntentFilter("com.daltanor.audio.killdashaboard"))
        super.onCreate(savedInstanceState)
        // BIND_AUTO_CREATE creates TaskChecker if needed and keeps it alive while this activity
        // stays bound. The connection callbacks do nothing.
        bindService(Intent(this, TaskChecker::class.java), serviceConnection, BIND_AUTO_CREATE)
        launchIncrement()
        setContentView(R.layout.activity_dashboard)
        setUpToolbar()
        viewModel = ViewModelProvider(this).get(DashboardViewModel::class.java)
        setOptions()
        model = ViewModelProvider(this).get(DashboardViewModel::class.java)
        // The first tap schedules resetRunnable for 5000 ms later, and each tap increments the
        // counter. For example, eleven taps inside that window give clicksCount 11, which triggers
        // the toggle, while ten taps only reset it.
        ivHeader.setOnClickListener() {
            if (clicksCount == 0) {
                resetHandler.postDelayed(resetRunnable, 5000)
            }
            clicksCount++
        }


        // The release notes come from the icon's tag as HTML, and Html.fromHtml with flag 0
        // renders them.
        ivFirmwareReleaseNote.setSingleOnClickListener() {
            val dfuInfo = DfuReleaseFragment(getContext(), R.style.MaterialAlertDialog_TimeOutAlert)
            dfuInfo.setTitle(R.string.whats_new)
            // The release notes are kept in the view tag as HTML. Without them the message is
            // empty.
            dfuInfo.setMessage(Html.fromHtml(it.tag as? String ?: "", 0))
            dfuInfo.show()
        }
        ivTemperatureCircle.setIcon(R.drawable.ic_temparature)
    }

    /**
     * Fades the progress bar out over 1000 ms. The header image then moves to translationY -220 px
     * over 1300 ms while scaling to 1.1 over 1000 ms, so the sequence lasts about 2300 ms.
     */
    private fun headSetAnimation() {
        ivHomeFromConnecting.visibility = View.VISIBLE
        val pvhAlpha = PropertyValuesHolder.ofFloat(
            View.ALPHA,
            1f, 0f
        )

        val progressBarAlpha =
            ObjectAnimator.ofPropertyValuesHolder(progressBar, pvhAlpha)
        progressBarAlpha.duration = 1000

        val ct = ObjectAnimator.ofFloat(
            ivHomeFromConnecting,
            View.TRANSLATION_Y,
            ((-220F))
        )
        // cubicBezierGlass supplies the easing curve for the upward move.
        ct.setInterpolator(cubicBezierGlass())
        ct.duration = 1300
        val pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f)
        val pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f)
        val scaleUp = ObjectAnimator.ofPropertyValuesHolder(ivHomeFromConnecting, pvhX, pvhY)
        scaleUp.duration = 1000

        val set = AnimatorSet()
        set.playTogether(ct, scaleUp)
        val s1 = AnimatorSet()
        // The fade must finish before the move and scale start, because playSequentially runs the
        // two parts in order.
        s1.playSequentially(progressBarAlpha, set)
        s1.start()
        // The listener is attached after start(). That still delivers onAnimationEnd about 2.3 s
        // later; only the empty onAnimationStart would be missed.
        s1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            // The app bar content, list animation and option list appear only after the header
            // animation ends. runLayoutAnimation's own end then unlocks the menu.
            override fun onAnimationEnd(animation: Animator?) {
                slideUp(clAppBarContent, 550, 0)
                runLayoutAnimation(rvHomeOptions)
                rvHomeOptions.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        })

    }

    /**
     * Makes the view visible, fades it to full alpha, and slides it up from an offset to its
     * resting place. The offset is the screen height in pixels passed through PixelUtil.pxToDp,
     * used as the TranslateAnimation's fromYDelta.
     */
    private fun slideUp(
        view: View,
        duration: Int = 500,
        startDelay: Int = 0
    ) {
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration.toLong())
        val animate = TranslateAnimation(
            0f,  // fromXDelta
            0f,  // toXDelta
            PixelUtil.pxToDp(
                view.context,
                view.resources.displayMetrics.heightPixels.toFloat()
            ),  // fromYDelta
            0f
        )                // toYDelta
        animate.duration = duration.toLong()
        // fillAfter keeps the view at its final position after the animation ends, instead of
        // snapping back.
        animate.fillAfter = true
        // startDelay delays only the translation; the alpha fade starts immediately.
        animate.startOffset = startDelay.toLong()
        animate.setInterpolator(AccelerateDecelerateInterpolator())
        view.startAnimation(animate)

        // Logs the raw screen height and its converted value, which together give the slide
        // distance.
        Log.i(
            "DashboardActivity",
            "heightPixel: " + view.resources.displayMetrics.heightPixels.toFloat() + "   " + PixelUtil.pxToDp(
                view.context,
                view.resources.displayMetrics.heightPixels.toFloat()
            )
        );
    }

    /**
     * On the broadcast, the device manager is prepared for adding a new device and the dashboard
     * finishes.
     */
    val killDashboard = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            RazerDeviceManager.getInstance().prepareForAddingNewDevice()
            finish()
        }
    }

    /**
     * Unbinding a service that is not bound throws IllegalArgumentException, and the catch absorbs
     * that.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.e("activity", "dashboard ondestroy")
        unregisterReceiver(killDashboard)
        try {
            unbindService(serviceConnection)
        } catch (e: java.lang.Exception) {

        }

    }

    /**
     * A null button text keeps the current label. Release notes default to an empty string, which
     * later shows an empty dialog.
     */
    internal fun showUpdaterButton(firmwareButtonText: String? = null, releaseNotes: String = "") {
        /**
         * If string is passed to update button then
         * change the button text and its behaviour
         */
        if (firmwareButtonText != null) {
            btFirmwareUpdate.text = firmwareButtonText
        }
        btFirmwareUpdate.setSingleOnClickListener {
            showFirmwareInstallCaustion()
        }
        ivFirmwareReleaseNote.tag = releaseNotes
        // The long press shows the presenter's in-memory firmware value as a toast. Returning true
        // consumes the event so the single-click caution dialog does not also fire.
        btFirmwareUpdate.setOnLongClickListener {
            try {
                Toast.makeText(
                    this,
                    firmwareUpdatePresenter.getFirmwareInMemory(),
                    Toast.LENGTH_LONG
                ).show()
            } catch (e: Exception) {
            }
            true
        }
        // Explode animates the visibility changes made below within clDashboard. It must be called
        // before those changes to catch them.
        TransitionManager.beginDelayedTransition(clDashboard, Explode())
        llUpdater.visibility = View.VISIBLE
        clUploading.visibility = View.GONE
        btFirmwareUpdate.visibility = View.VISIBLE
        btFirmwareStartTransfer.visibility = View.GONE
        // The bottom padding keeps the filter text clear of the updater bar shown below it.
        tvFilterChange.setPadding(0, 0, 0, resources.getDimension(R.dimen._50dp).toInt())
        ivFirmwareReleaseNote.visibility = View.VISIBLE
    }

    /**
     * first() throws NoSuchElementException when the device manager has no audio devices. The
     * device's name resource is substituted into the caution text's format placeholder.
     */
    private fun showFirmwareInstallCaustion() {
        val device = RazerDeviceManager.getInstance().audioDevices.first()
        val deviceName = this.getString(device.deviceNameResource)
        val message = getString(R.string.caution_desc_cooler)
        val finalMsg = String.format(message, deviceName)
        val alert = AlertDialog.newInstance(getString(R.string.caution), finalMsg)
            .setNegativeText(getString(R.string.cancel))
            .setPositiveText(getString(R.string.proceed))
        alert.setNegativeTintColor(
            ContextCompat.getColor(
                this,
                R.color.ck_colorDavyGray
            )
        )
            .setPositiveTintColor(ContextCompat.getColor(this, R.color.white))
            .setTitleTextColor(ContextCompat.getColor(this, R.color.white))
            .setPositiveTextColor(ContextCompat.getColor(this, R.color.ck_colorDarkBG))
            .setMessageTextColor(ContextCompat.getColor(this, R.color.white))
            .setBodyColor(ContextCompat.getColor(this, R.color.colorPersianRed))

        // Proceed opens Dfuactivity. Cancel only shows the updater bar again, so the user can
        // retry.
        alert.onPositiveClick = ::onInstallCautionPositiveClicked
        alert.onNegativeClick = ::onInstallCautionNegativeClicked
        alert.show(supportFragmentManager, "")
    }


    /**
     * Used by the forced-update path: declining there leaves the dashboard for device selection.
     */
    internal fun onInstallCautionNegativeClickedMandatory(alertMessage: String) {
        gotoFamilySelection()
    }

    /**
     * Closes every connection and resets the device manager before leaving. CLEAR_TASK with
     * NEW_TASK makes DeviceSelectionActivity the root of a fresh task, so back cannot return here.
     */
    private fun gotoFamilySelection() {
        RazerDeviceManager.getInstance().closeAllConnections()
        RazerDeviceManager.getInstance().prepareForAddingNewDevice()
        val intent = Intent(this, DeviceSelectionActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        startActivity(intent)
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        finish()
    }

    internal fun onInstallCautionNegativeClicked(alertMessage: String) {
        llUpdater.visibility = View.VISIBLE
    }

    internal fun onInstallCautionPositiveClicked(alertMessage: String) {
        val intent = Intent(this, Dfuactivity::class.java)
        startActivity(intent)
    }


    /**
     * Skips updates during a blocking firmware transfer, using the same check as onProgress. A
     * progress of 45 sets the bar to 45 and the label to "45%".
     */
    private fun setFirmwareProgress(progress: Int) {
        try {
            if (RazerDeviceManager.getInstance().isConnected) {
                if (RazerDeviceManager.getInstance().primary.firmwareUpdateAdapter != null && RazerDeviceManager.getInstance().primary.firmwareUpdateAdapter.isBlocking) {
                    return
                }
            }
        } catch (e: Exception) {
        }
        pbUploading.setProgress(progress)
        tvProgress.text = "$progress%"
    }

    private var tutorialScreen: String? = null
    private var lastReleaseNotes = ""
    /**
     * Reveals the updater bar and the upload area together; progress fills in through onProgress.
     */
    private fun showFirmwareUpdateUI() {
        llUpdater.visibility = View.VISIBLE
        clUploading.visibility = View.VISIBLE
    }

    /**
     * optionsList is always empty, so SetOptionsAction receives an empty ArrayList. Rows are added
     * later by the presenter callbacks through addWithPriority. withContext(Dispatchers.Main)
     * stays on the thread the coroutine already runs on.
     */
    private fun setOptions() {
        layoutManger = CrashProofLinearLayout(this@DashboardActivity)
        GlobalScope.launch(Dispatchers.Main) {
            headSetAnimation()
            val optionsList: List<OptionItem> = ArrayList<OptionItem>()
            withContext(Dispatchers.Main) {
                SetOptionsAction(this@DashboardActivity, ArrayList(optionsList)).invoke()
            }
        }
    }


    /**
     * notifyDataSetChanged forces a fresh layout so scheduleLayoutAnimation animates the rows from
     * the bottom. When that finishes, the updater bar and filter text fade in over 400 ms.
     */
    private fun runLayoutAnimation(recyclerView: RecyclerView) {
        val context = getContext()

        val controller =
            AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom)

        recyclerView.layoutAnimation = controller
        recyclerView.adapter?.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
        recyclerView.setLayoutAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                llUpdater.animate()
                    .alpha(1F).setDuration(400).withEndAction {
                        // Either fade's end unlocks the settings item. invalidateOptionsMenu makes
                        // onPrepareOptionsMenu re-run and read the new flag.
                        animationEnd = true
                        invalidateOptionsMenu()
                    }
                tvFilterChange.animate()
                    .alpha(1F).setDuration(400).withEndAction {
                        animationEnd = true
                        invalidateOptionsMenu()
                    }
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
    }

    /**
     * Cancels the pending reset and clears the counter, so header taps never carry over across a
     * pause.
     */
    override fun onPause() {
        super.onPause()
        resetHandler.removeCallbacks(resetRunnable)
        clicksCount = 0
    }

    /**
     * Built with the no-argument constructor on the main thread during construction, so it posts
     * to the main looper.
     */
    val resetHandler: Handler = Handler()

    /**
     * Runs 5 s after the first header tap. More than ten taps flips the staging preference, shows
     * which environment is now active, and runs ResetRunnableCleanupAction on the IO dispatcher.
     * Both branches zero the counter so the next tap starts a new window.
     */
    val resetRunnable = Runnable {
        // Code here will run in UI thread
        if (clicksCount > 10) {
            val staging =
                PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("staging", C.isStagingDefault)
            val stagingNew = staging.not()
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(
                "staging",
                stagingNew
            ).apply()
            if (stagingNew) {
                Toast.makeText(this, "Switching to STAGING", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this, "Switching to PROD", Toast.LENGTH_LONG).show()
            }
            GlobalScope.launch(Dispatchers.IO) {
                ResetRunnableCleanupAction(this@DashboardActivity).invoke()
            }
            clicksCount = 0
        } else {
            clicksCount = 0
        }
    }
    var initialUxSetup = true
    /**
     * With scrolling on, the app bar content scrolls away with the list; with flags 0 it stays
     * pinned. The params must be reassigned for the change to take effect.
     */
    private fun setScrollFlags(scroll: Boolean) {
        val appBarLayoutParams = appBarContent.layoutParams as AppBarLayout.LayoutParams
        if (scroll) {
            appBarLayoutParams.scrollFlags = (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL)
        } else {
            appBarLayoutParams.scrollFlags = 0
        }
        appBarContent.layoutParams = appBarLayoutParams
    }

    /**
     * Only the first internal chroma zone reacts, turning lighting on or off for zone index 0.
     * Every other feature's toggle is ignored here.
     */
    fun switchToggle(optionItem: OptionItem) {
        when (optionItem.id) {
            Features.CHROMA_INTERNAL_1 -> {
                chromaInternalPresenter.setOnOffChroma(optionItem.isSwitchChecked, 0)
            }
            else -> {}
        }
    }

    fun showFanOptions() {
        fanSettingsPresenter.showFanspeedOptions(supportFragmentManager)
    }

    /**
     * Buying filters opens WebActivity with URL and title extras, and fan speed opens the fan
     * options sheet. Chroma opens the colour picker for zone 0 only while its switch is on.
     */
    fun optionClick(optionItem: OptionItem) {
        when (optionItem.id) {
            Features.BUY_FILTERS -> {
                val intent = Intent(this.getContext(), WebActivity::class.java)
                intent.putExtra(URL_STRING, "https://rzr.to/zephyr-filters")
                intent.putExtra(TITLE, getString(R.string.buy_filters))
                startActivity(intent)
            }
            Features.FAN_SPEED -> {
                showFanOptions()
            }
            Features.CHROMA_INTERNAL_1 -> {
                if (!optionItem.isSwitchChecked) return
                GlobalScope.launch(Dispatchers.Main) {
                    chromaInternalPresenter.showPickerChromPicker(this@DashboardActivity, 0)
                }
            }
            else -> {}

        }
    }

    override fun onGamingModeSelected() {
        Log.i("DashboardActivity", "onGamingModeSelected")
    }

    private var animationEnd: Boolean = false

    private fun showSmartLinkBottomSheetDialog() {
    }

    private fun setUpToolbar() {
        setSupportActionBar(toolbar)
    }

    /**
     * Inflates the settings menu and also makes emptyView visible.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_settings, menu)
        emptyView.visibility = View.VISIBLE
        return true
    }

    /**
     * Until animationEnd is set, the settings item is disabled and its icon alpha is 0, so it is
     * invisible. After that it is enabled at full alpha 255.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu?.findItem(R.id.menu_settings)
        item?.isEnabled = animationEnd
        menu?.findItem(R.id.menu_settings)?.icon?.alpha = if (animationEnd) 255 else 0
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * rawCelsius drives the gauge level whatever the display unit. temp fills the unit-specific
     * string, for example 35 with isCelsius true goes into celcius_c. Exceptions from the view are
     * swallowed.
     */
    override fun onThermometerUpdate(
        temp: Int,
        isCelsius: Boolean,
        rawCelsius: Int
    ) {
        try {
            ivTemperatureCircle.setTemperatureLevel(rawCelsius, if (isCelsius) this@DashboardActivity.getString(
                R.string.celcius_c, temp
            ) else this@DashboardActivity.getString(
                R.string.fahrenheit_c, temp
            ))
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Without quick-connect hosts, a plain quick-settings row with no switch is added. With hosts,
     * a smart link row is added whose switch is on for any non-zero value. When the update came
     * from a notification, the adapter is told to ignore toggle events for 500 ms first.
     */
    override fun onQuickSettingsReady(
        available: MutableList<QUICKSettings>?,
        selectedSetting: QUICKSettings,
        quickConnectHost: List<QuickConnectHost>?,
        fromNotification: Boolean
    ) = if (quickConnectHost == null)
        adapter.addWithPriority(
            OptionItem(
                Features.QUICK_SETTINGS,
                R.drawable.ic_quick_connect,
                getString(R.string.quick_settings),
                getString(selectedSetting.resourceName)
            )
        ) else {
        val enabled = selectedSetting.value != 0
        if (fromNotification) adapter.ignoreToggleEventsFor500Ms()
        adapter.addWithPriority(
            OptionItem(
                Features.SMART_LINK,
                R.drawable.ic_quick_connect,
                getString(R.string.smart_link),
                getString(selectedSetting.resourceName),
                isSwitchChecked = enabled,
                isSwitchEnabled = true
            )
        )
    }

    override fun onQuickConnectSelected() {

    }

    override fun getCurrentTheme(): Int {
        return themeId
    }

    /**
     * Opens the same install caution dialog as the updater button.
     */
    override fun startDfu() {
        showFirmwareInstallCaustion()
    }

    override fun useFragmentManager(): FragmentManager {
        return supportFragmentManager
    }

    /**
     * The first dialog cannot be dismissed, so the user must choose between updating and leaving
     * the dashboard. Choosing update opens the caution dialog, where cancel also leads to device
     * selection through onInstallCautionNegativeClickedMandatory.
     */
    override fun showForceUpdate(blocking: Boolean) {
        val alert = AlertDialog.newInstance(
            getString(R.string.update_firmware),
            getString(R.string.a_firmware_update_for_your_device_is_aviable)
        )
            .setNegativeText(context.getString(R.string.cancel))
            .setPositiveText(context.getString(R.string.update))
            .showNegativeButton(true)

        alert.setNegativeTintColor(ContextCompat.getColor(this, R.color.ck_colorDavyGray))
            .setPositiveTintColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setTitleTextColor(ContextCompat.getColor(this, R.color.ck_colorDarkBG))
            .setPositiveTextColor(ContextCompat.getColor(this, R.color.ck_colorDarkBG))
            .setMessageTextColor(ContextCompat.getColor(this, R.color.ck_colorTaupeGray))

        alert.isCancelable = false
        alert.onPositiveClick = {
            val device = RazerDeviceManager.getInstance().audioDevices.first()
            val deviceName = this@DashboardActivity.getString(device.deviceNameResource)
            val message = getString(R.string.caution_desc_cooler)
            val finalMsg = String.format(message, deviceName)
            val alert = AlertDialog.newInstance(getString(R.string.caution), finalMsg)
                .setNegativeText(getString(R.string.cancel))
                .setPositiveText(getString(R.string.proceed))
            alert.setNegativeTintColor(
                ContextCompat.getColor(
                    this@DashboardActivity,
                    R.color.ck_colorDavyGray
                )
            )
                .setPositiveTintColor(ContextCompat.getColor(this@DashboardActivity, R.color.white))
                .setTitleTextColor(ContextCompat.getColor(this@DashboardActivity, R.color.white))
                .setPositiveTextColor(ContextCompat.getColor(this@DashboardActivity, R.color.ck_colorDarkBG))
                .setMessageTextColor(ContextCompat.getColor(this@DashboardActivity, R.color.white))
                .setBodyColor(ContextCompat.getColor(this@DashboardActivity, R.color.colorPersianRed))
            alert.onPositiveClick = ::onInstallCautionPositiveClicked
            alert.onNegativeClick = ::onInstallCautionNegativeClickedMandatory
            alert.show(supportFragmentManager, "")
        }
        alert.onNegativeClick = {
            gotoFamilySelection()
        }
        alert.show(supportFragmentManager, "yesnow")
    }

    override fun sychronizedCheckForUnsavedSharedDevice(): Boolean {
        return true
    }

    /**
     * A null effect fails at effect!! with a NullPointerException, which is caught and printed, so
     * no row is added. The switch and the header image's activated state are both on unless the
     * effect is an Offeffect.
     */
    override fun onChromaSettingInternal(zoneNameResource: Int, effect: Effect?) {
        try {
            println("");
            var item: OptionItem =
                OptionItem(
                    Features.CHROMA_INTERNAL_1,
                    R.drawable.ic_dashboard_chroma,
                    getString(zoneNameResource),
                    getString(effect!!.effectResourceName),
                    isSwitchChecked = (effect is Offeffect).not(),
                    isSwitchEnabled = true
                )
            ivHomeFromConnecting.isActivated = (effect is Offeffect).not()
            println()
            adapter.addWithPriority(
                item
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Map keys 1 and 5 give the internal and external zone rows. A missing key or a null effect
     * throws at !!, and nothing here catches it. Inside each run block, this is the zone's Effect,
     * so the Offeffect check reads that zone.
     */
    override fun onCurrentChromaSettings(
        zoneNameResource: MutableList<Int?>,
        zones: Map<Int, Effect?>
    ) {
        Log.e("uxxxx", "chroma setting")
        var item: OptionItem
        zones[1]!!.run {
            item =
                OptionItem(
                    Features.CHROMA_INTERNAL_1,
                    R.drawable.ic_dashboard_chroma,
                    getString(R.string.zone_name_internal),
                    getString(zones[1]!!.effectResourceName),
                    isSwitchChecked = (this is Offeffect).not(),
                    isSwitchEnabled = true
                )
            adapter.addWithPriority(
                item
            )
        }
        zones[5]!!.run {
            item =
                OptionItem(
                    Features.CHROMA_INTERNAL_2,
                    R.drawable.ic_dashboard_chroma,
                    getString(R.string.zone_name_external),
                    getString(zones[5]!!.effectResourceName),
                    isSwitchChecked = (this is Offeffect).not(),
                    isSwitchEnabled = true
                )
            adapter.addWithPriority(
                item
            )
        }
    }

    /**
     * Returns the activity itself, which dialogs and intents here use as their Context.
     */
    override fun getContext(): Context {
        return this
    }

    fun onDashboardItemAddedRemoved(size: Int) {
    }

    /**
     * The fan speed row shows the current speed's label with its switch marked checked.
     */
    override fun onFanSettings(
        availableFanSettings: MutableList<FanSpeedSettings>,
        currentfanSpeed: FanSpeedSettings
    ) {
        adapter.addWithPriority(
            OptionItem(
                Features.FAN_SPEED,
                R.drawable.ic_fan,
                getString(R.string.fan_speed),
                getString(currentfanSpeed.resourceName),
                isSwitchChecked = true
            )
        )
    }

    /**
     * checkIfCanAskForRating runs on every resume.
     */
    override fun onResume() {
        super.onResume()
        checkIfCanAskForRating()
    }

    override fun checkOnResume(): Boolean {
        return true
    }
    override fun isLanguageChange(): Boolean {
        return false
    }

    override fun languageChangeRedirected() {

    }

    override fun onFailedToRecon() {
    }

    override fun onGamingModeChange(isChecked: Boolean) {
    }

    override fun onANCClick() {
    }

    override fun onfirmwareUpdateError() {
    }

    override fun onFirmwareSuccess() {
    }

    override fun onFirmwareUpdateStart() {
    }

    override fun onQuickConnectHostSelected(selectedQuickConnectHost: QuickConnectHost) {
    }

    override fun onQuickConnectHostsUpdate(hosts: MutableList<QuickConnectHost>) {

    }

    /**
     * Both callbacks are empty; the binding serves only to keep TaskChecker running while this
     * activity lives.
     */
    private var serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    override fun onBatteryLow() {
    }

    override fun onCorrupted() {
    }

    override fun onAutoPauseChange(checked: Boolean) {
    }

    override fun onTutorialClick() {
    }

    override fun timeOutClick() {
    }

    /**
     * Shared by the header click listener, resetRunnable and onPause. All three run on the main
     * thread.
     */
    var clicksCount = 0

}
