/*
 * Builds the settings screen: a RecyclerView of SettingsData rows fed by a shared
 * SettingsViewModel, with a device list above it that shows the first active device. The fragment
 * seeds the fixed rows when the view is created, before any observer is registered, because every
 * LiveData observer adds, updates or removes one row by id through the adapter. Taps and switch
 * toggles come back from the adapter into itemClick and itemToggle. These log an analytics event
 * and then either start an activity or call the host through SettingsFragmentListener. Forgetting
 * a device goes through a confirmation dialog whose positive button clears the devices and
 * restarts at device selection.
 */
package com.daltanor.phonecooler.ui.settings

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.daltanor.commonuicomponent.custom.RazerAlertDialog
import com.daltanor.commonuicomponent.model.SettingsDeviceData
import com.daltanor.phonecooler.AudioApplication
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.adapters.SettingsAdapter
import com.daltanor.phonecooler.customviews.AlertDialog
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.SettingsData
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.ui.device_selection.DeviceSelectionActivity
import com.daltanor.phonecooler.ui.help.PDFViewActivity
import com.daltanor.phonecooler.ui.help.WebActivity
import com.daltanor.phonecooler.utils.C
import com.daltanor.phonecooler.utils.SETTINGS_ABOUT
import com.daltanor.phonecooler.utils.SETTINGS_AUTOPAUSE
import com.daltanor.phonecooler.utils.SETTINGS_CS
import com.daltanor.phonecooler.utils.SETTINGS_FACT_RESET
import com.daltanor.phonecooler.utils.SETTINGS_FAQ
import com.daltanor.phonecooler.utils.SETTINGS_FEEDBACK
import com.daltanor.phonecooler.utils.SETTINGS_FIT_TEST
import com.daltanor.phonecooler.utils.SETTINGS_GENERAL_TITLE
import com.daltanor.phonecooler.utils.SETTINGS_LANGAUGE
import com.daltanor.phonecooler.utils.SETTINGS_MASTER
import com.daltanor.phonecooler.utils.SETTINGS_NOTIF
import com.daltanor.phonecooler.utils.SETTINGS_RANGE_BOOSTER
import com.daltanor.phonecooler.utils.SETTINGS_TEMPARATURE
import com.daltanor.phonecooler.utils.SETTINGS_TIMEOUT
import com.daltanor.phonecooler.utils.SETTINGS_TUTORIAL
import com.daltanor.phonecooler.utils.SortSettings
import com.daltanor.phonecooler.utils.TITLE
import com.daltanor.phonecooler.utils.URL_STRING
import com.razerzone.android.ui.activity.CuxPrimerCSFeedbackActivity
import kotlinx.android.synthetic.main.settings_fragment.view.*
import java.util.Locale

/**
 * The host activity must implement SettingsFragmentListener, since onAttach casts the context to
 * it.
 */
class SettingsFragment : Fragment() {

    private lateinit var viewModel: SettingsViewModel
    /**
     * Assigned in setDummyOptions. Every observer, checkForActive and updateSettingsSection use
     * it, so touching it before onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: SettingsAdapter
    /**
     * Null from onDetach until the next onAttach. Calls made through ?. do nothing during that
     * time.
     */
    private var settingsFragmentListener: SettingsFragmentListener? = null
    /**
     * SharedPreferences key for the swipe-to-forget hint. It defaults to true and is set to false
     * the first time the hint is shown.
     */
    val PREF_DEVICE_FORGOT_ALERT = "showForgetDialog"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host does not implement the listener.
        settingsFragmentListener = context as SettingsFragmentListener
    }

    override fun onDetach() {
        super.onDetach()
        settingsFragmentListener = null
    }

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.settings_fragment, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the observers below, because each of them calls the adapter created
        // here. requireView() is already valid inside onViewCreated.
        setDummyOptions()
        // Scoped to the activity rather than the fragment, so the instance survives fragment
        // recreation and is shared with anything else in that activity that asks for
        // SettingsViewModel.
        viewModel =
            ViewModelProvider(activity as AppCompatActivity)[SettingsViewModel::class.java]

        // Adds the row on any emission, even an empty one. The URL itself is read from the
        // LiveData only when the row is tapped.
        viewModel.masterGuideUrl.observe(viewLifecycleOwner, {
            val data = SettingsData(
                SETTINGS_MASTER, getString(R.string.master_guide),
                SpannableString("")
            )
            adapter.addOrUpdate(data)
        })

        // A null or empty URL removes the FAQ row, so the row only exists while there is a page to
        // open.
        viewModel.faqUrl.observe(viewLifecycleOwner, {
            if (!TextUtils.isEmpty(it)) {
                val data = SettingsData(
                    SETTINGS_FAQ, getString(R.string.faq),
                    SpannableString("")
                )
                adapter.addOrUpdate(data)
            } else {
                adapter.removeItem(SETTINGS_FAQ)
            }
        })

        // The subtitle is the string resource named by the first element of the emitted pair.
        viewModel.languageSettings.observe(viewLifecycleOwner, {
            if (it != null) {
                val data = SettingsData(
                    SETTINGS_LANGAUGE, getString(R.string.prompt_language),
                    SpannableString(getString(it.first.resourceName))
                )
                adapter.addOrUpdate(data)
            }
        })

        // The switch is checked when the value is 0. For example, value 0 gives a checked switch
        // and value 1 gives an unchecked one. itemToggle inverts the switch state back before
        // reporting it. The subtitle is underlined across its whole length.
        viewModel.rangeBoosterSettings.observe(viewLifecycleOwner, {
            if (it != null) {
                val data = SettingsData(
                    SETTINGS_RANGE_BOOSTER, getString(R.string.compatibility_mode),
                    SpannableString(""), SpannableString(
                        getString(R.string.when_should_i_turn_this_on)
                    ).apply { setSpan(UnderlineSpan(), 0, length, 0) }, 0, it.first.value == 0, true
                )
                adapter.addOrUpdate(data)
            }
        })

        // Only the row is built here. The emitted value is later turned into an activity class by
        // itemClick.
        viewModel.tutorialScreen.observe(viewLifecycleOwner, {
            if (it != null) {
                val data = SettingsData(
                    SETTINGS_TUTORIAL, getString(R.string.tutorial),
                    SpannableString(""), null, 0, false, false
                )
                adapter.addOrUpdate(data)
            }
        })

        viewModel.hasFitTest.observe(viewLifecycleOwner, {
            if (it != null) {
                val data = SettingsData(
                    SETTINGS_FIT_TEST, getString(R.string.earbud_fitting_test),
                    SpannableString("")
                )
                adapter.addOrUpdate(data)
            }
        })

        viewModel.autoPauseOn.observe(viewLifecycleOwner, {
            if (it != null) {
                // Product type 7 uses the earbud wording
                var description = if (settingsFragmentListener?.getDevice()?.productType == 7.toByte()) {
                    getString(R.string.auto_pause_earbud_msg)
                } else {
                    getString(R.string.auto_pause_headset_msg)
                }
                // If the chosen wording resolves to an empty string, the headset wording is used,
                // so the subtitle is never blank.
                if (description.isEmpty()) {
                    description = getString(R.string.auto_pause_headset_msg)
                }

                val data = SettingsData(
                    SETTINGS_AUTOPAUSE, getString(R.string.auto_pause),
                    SpannableString(""), SpannableString(description), 0, it, true
                )
                adapter.addOrUpdate(data)
            }
        })

        // The switch is checked only when the value is exactly 1. For example, 0 or 2 leaves it
        // unchecked.
        viewModel.sleepTimeout.observe(viewLifecycleOwner, {
            val data = SettingsData(
                SETTINGS_TIMEOUT, getString(R.string.auto_shutoff),
                SpannableString(""),
                settingsSubTitle = SpannableString(getString(R.string.auto_shut_off_penny_description)),
                isSwitchChecked = it.first.value == 1, isSwitchEnabled = true
            )
            adapter.addOrUpdate(data)
        })

        // Assigning faqUrl fires the faqUrl observer above, which re-adds the FAQ row pointing at
        // a fixed page. The range booster row is removed, since no device is present to apply it
        // to.
        viewModel.noActiveDevice.observe(viewLifecycleOwner, {
            if (it) {
                viewModel.faqUrl.value =
                    "https://mobile-assets.example/" +
                        "app/redirect.html"
                adapter.removeItem(SETTINGS_RANGE_BOOSTER)
            }
        })

        // Rebuilds the temperature row so its label follows the current Celsius or Fahrenheit
        // choice.
        viewModel.updateTemperaturedisplay.observe(viewLifecycleOwner, {
            updateSettingsSection()
        })
    }

    /**
     * Creates the four fixed rows, ordered by SortSettings, and sets up the list with a vertical
     * divider. It then installs the adapter and routes its click and toggle callbacks to itemClick
     * and itemToggle.
     */
    private fun setDummyOptions() {
        val options = arrayListOf(
            SettingsData(SETTINGS_GENERAL_TITLE, getString(R.string.general_settings)),
            SettingsData(SETTINGS_FEEDBACK, getString(R.string.feedback)),
            SettingsData(SETTINGS_CS, getString(R.string.customer_support)),
            SettingsData(SETTINGS_ABOUT, getString(R.string.about))
        )
        options.sortWith(SortSettings())

        requireView().rvSettings.layoutManager = LinearLayoutManager(context)
        val dividerItemDecoration = DividerItemDecoration(context, RecyclerView.VERTICAL)
        val divider = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.decor_settings
        )
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider)
        }
        requireView().rvSettings.addItemDecoration(dividerItemDecoration)
        adapter = SettingsAdapter(options)
        requireView().rvSettings.adapter = adapter
        adapter.onItemClick = { itemClick(it) }
        adapter.onItemToggle = { settingsData: SettingsData, checked: Boolean ->
            itemToggle(
                settingsData,
                checked
            )
        }
    }

    override fun onResume() {
        super.onResume()
        checkForActive()
    }

    /**
     * Runs on every resume, so the device header and the timeout and range booster rows follow
     * devices that were connected or forgotten while the screen was hidden.
     */
    private fun checkForActive() {
        // Each entry is a pair of devices. Only the first pair is shown, and only its first
        // element is read by getDeviceForSettings.
        val list = RazerDeviceManager.getInstance().getActiveDevicesPair()
        if (list.isNotEmpty()) {
            // Header row for the device list, titled with the device settings string and passed
            // positionally.
            val headerForSettings = SettingsDeviceData(
                null, null, null, getString(R.string.device_settings), true, false, 0, null, null
            )
            val devices: ArrayList<Any> = ArrayList()
            // The header goes at index 0 and the active device at index 1, so the header always
            // sits above the device.
            devices.add(0, headerForSettings)

            val activePair = list.first()
            devices.add(1, getDeviceForSettings(activePair, true))

            requireView().spacer.visibility = View.VISIBLE
            requireView().deviceListView.visibility = View.VISIBLE
            requireView().deviceListView.addItems(devices)
            // A swipe-to-forget on a device row opens the confirmation dialog in onForgotClick.
            requireView().deviceListView.setOnForgotClick { o: Any, i: Int -> onForgotClick(o, i) }
            // The temperature row is added only while a device is active. The else branch does not
            // remove it.
            updateSettingsSection()

            val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                requireContext()
            )
            // Defaults to true, so the first resume with an active device shows the hint. The flag
            // is written false before the dialog opens, so the hint appears once until the
            // preference is cleared.
            val show = preferences.getBoolean(PREF_DEVICE_FORGOT_ALERT, true)
            if (show && list.size > 0) {
                preferences.edit().putBoolean(PREF_DEVICE_FORGOT_ALERT, false).apply()
                onShowDialogforgetInstructions()
            }
        } else {
            // Hides the device list and spacer and drops the rows that need a device: range
            // booster and auto shut-off.
            requireView().deviceListView.visibility = View.GONE
            requireView().spacer.visibility = View.GONE
            adapter.removeItem(SETTINGS_RANGE_BOOSTER)
            adapter.removeItem(SETTINGS_TIMEOUT)
        }
    }

    /**
     * Single-button dialog explaining swipe-left to forget. OK only dismisses it.
     */
    private fun onShowDialogforgetInstructions() {
        val ss = SpannableStringBuilder(getString(R.string.forget_device))
        ss.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            ss.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val title = ss.toString()
        val dialog: RazerAlertDialog = RazerAlertDialog.newInstance(
            title,
            getString(R.string.swipe_left_to_forget_a_known_device)
        )
        dialog.setPositiveText(requireContext().getString(R.string.ok))
            .setNegativeButtonVisibility(View.GONE)
            .setPositiveTintColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorAccent
                )
            )
            .setTitleTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ck_colorDarkBG
                )
            )
            .setPositiveTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ck_colorDarkBG
                )
            )
            .setMessageTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ck_colorTaupeGray
                )
            )


        dialog.onPositiveClick = {
            dialog.dismiss()
        }
        dialog.show(childFragmentManager, "")
    }

    /**
     * Builds the device row from the first element of the pair only. If that element is null, the
     * title stays null, there is no firmware subtitle and no image. For example, name "X" with
     * edition "Y" gives the title "X - Y"; an edition resource of 0 leaves just "X".
     */
    private fun getDeviceForSettings(
        device: Pair<BluetoothDevice?, BluetoothDevice?>,
        active: Boolean
    ): SettingsDeviceData {
        var title: String? = null
        if (device.first != null) {
            val resId = device.first?.deviceNameResource ?: 0
            title = context?.getString(resId)
        }
        if (device.first != null) {
            val resId = device.first?.deviceEditionResource ?: 0
            // A positive resource id is required before the edition is looked up. An empty edition
            // string leaves the title unchanged.
            if (resId > 0) {
                var editionName: String? = null
                if (context != null) {
                    editionName = context?.getString(resId)
                    if (context != null && !editionName.isNullOrEmpty()) {
                        try {
                            title = "$title - " + context?.getString(resId)
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
        }
        // Uses the firmware_version_format string when a readable firmware version exists, and an
        // empty string otherwise.
        val desc: String = if (device.first?.firmwareVersionPretty != null) {
            getString(R.string.firmware_version_format, device.first?.firmwareVersionPretty)
        } else {
            ""
        }

        val image = device.first

        // Inactive devices get no subtitle, even when a firmware version is known.
        val subtitle = if (active) desc else ""

        return SettingsDeviceData(
            title, subtitle, image, null, false, active, 0, null, null
        )
    }

    /**
     * Called from checkForActive and from the updateTemperaturedisplay observer. The row has no
     * switch, shows a chevron, and takes its value label from C.isDisplayTempCelsius.
     */
    private fun updateSettingsSection() {
        val data = SettingsData(
            SETTINGS_TEMPARATURE, getString(R.string.temperature_unit),
            SpannableString(
                if (C.isDisplayTempCelsius(
                        requireActivity()
                    )
                ) getString(R.string.celsius) else getString(R.string.fahrenheit)
            ),
            isSwitchChecked = false, isSwitchEnabled = false,
            settingsNavImage = R.drawable.ic_chevron_right, settingsSubTitle = SpannableString("")
        )
        adapter.addOrUpdate(data)
    }

    /**
     * Auto pause and timeout forward the switch state as-is. Range booster forwards it inverted,
     * because that switch shows checked when the value is 0.
     */
    fun itemToggle(settings: SettingsData, checked: Boolean) {
        // Ids that are not listed are ignored, so only these three rows react to their switch.
        when (settings.id) {
            SETTINGS_AUTOPAUSE -> settingsFragmentListener?.onAutoPauseChange(checked)
            SETTINGS_TIMEOUT -> settingsFragmentListener?.onTimeoutClick(checked)
            SETTINGS_RANGE_BOOSTER -> settingsFragmentListener?.onRangeBoosterToggle(!checked)
        }
    }

    /**
     * Only logs the cancel event. Nothing about the devices changes.
     */
    internal fun onNegativeClicked(tag: String?) {
        context?.let {
            FirebaseAnalytics.getInstance(it)
                .logEvent("forget_device_cancel", null)
        }
    }

    /**
     * The order matters. It sends the broadcast, forgets the devices, prepares the manager for
     * adding a new device and disables the notification, and only then leaves the screen.
     * CLEAR_TASK together with NEW_TASK discards the current task, so back cannot return to these
     * settings.
     */
    internal fun onPositiveClicked(tag: String?) {
        context?.let {
            FirebaseAnalytics.getInstance(it)
                .logEvent("forget_device_forget", null)
        }
        // Implicit broadcast with a custom action. Whichever receivers are registered for that
        // action handle it.
        val killIntent = Intent("com.daltanor.audio.killdashaboard")
        requireContext().sendBroadcast(killIntent)
        RazerDeviceManager.getInstance().forgetDevices()
        RazerDeviceManager.getInstance().prepareForAddingNewDevice()
        AudioApplication.disableNotif(requireContext())
        val i = Intent(activity, DeviceSelectionActivity::class.java)
        i.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(i)
        // Overrides the transition of the activity start just issued, with a slide in from the
        // left.
        activity?.overridePendingTransition(
            android.R.anim.slide_in_left,
            android.R.anim.slide_out_right
        )
    }

    /**
     * Routes a row tap by id. Ids with no branch, such as the section title, do nothing. Auto
     * shut-off only logs here, because its switch goes through itemToggle.
     */
    internal fun itemClick(settingsData: SettingsData) {
        when (settingsData.id) {
            SETTINGS_TIMEOUT -> {
                context?.let {
                    FirebaseAnalytics.getInstance(it)
                        .logEvent("show_auto_shutoff", null)
                }
            }
            SETTINGS_FIT_TEST -> {
                context?.let {
                    FirebaseAnalytics.getInstance(it)
                        .logEvent("show_fit_test", null)
                }
                settingsFragmentListener?.onFitTestClick()
            }
            SETTINGS_LANGAUGE -> {
                context?.let {
                    FirebaseAnalytics.getInstance(it)
                        .logEvent("show_prompt_language", null)
                }
                settingsFragmentListener?.onlanguageChangeClick()
            }
            SETTINGS_TUTORIAL -> try {
                context?.let {
                    FirebaseAnalytics.getInstance(it)
                        .logEvent("show_tutorial", null)
                }
                // The tutorialScreen value is used as a fully qualified class name. A null value
                // becomes the text "null" and, like any unknown name, throws
                // ClassNotFoundException, which is caught so the tap does nothing.
                val c = Class.forName("${viewModel.tutorialScreen.value}")
                startActivity(Intent(context, c))
            } catch (e: ClassNotFoundException) {
            }
            SETTINGS_NOTIF -> {
                settingsFragmentListener?.notificationClick()
            }
            SETTINGS_CS -> {
                startPrimerCSFeedbackActivity(true)
            }
            SETTINGS_MASTER -> {
                context?.let {
                    FirebaseAnalytics.getInstance(it)
                        .logEvent("show_master", null)
                }
                val intent = Intent(context, PDFViewActivity::class.java)
                // Passes the URL current at tap time, which may be null if the LiveData has never
                // emitted.
                intent.putExtra(URL_STRING, viewModel.masterGuideUrl.value)
                intent.putExtra(TITLE, getString(R.string.master_guide))
                startActivity(intent)
            }
            SETTINGS_FEEDBACK -> startPrimerCSFeedbackActivity(false)
            SETTINGS_FAQ -> {
                context?.let {
                    FirebaseAnalytics.getInstance(it)
                        .logEvent("show_faq", null)
                }
                val intent = Intent(context, WebActivity::class.java)
                intent.putExtra(URL_STRING, viewModel.faqUrl.value)
                intent.putExtra(TITLE, getString(R.string.faq))
                startActivity(intent)
            }
            SETTINGS_ABOUT -> {
                context?.let {
                    FirebaseAnalytics.getInstance(it)
                        .logEvent("show_about", null)
                }
                val aboutActivityIntent = Intent(context, AboutActivity::class.java)
                // If the package lookup fails, the exception is printed and the about screen
                // starts without a "version" extra.
                try {
                    val pInfo = context?.packageManager?.getPackageInfo(
                        requireContext().packageName,
                        0
                    )
                    aboutActivityIntent.putExtra("version", pInfo!!.versionName)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                startActivity(aboutActivityIntent)
            }
            SETTINGS_TEMPARATURE -> settingsFragmentListener?.tempDisplayClick()

            SETTINGS_FACT_RESET -> settingsFragmentListener?.onFactoryReset()
        }
    }

    /**
     * Opens the shared support or feedback screen. It passes a device id plus two JSON strings:
     * every supported product, and up to five known devices. The flag selects both the analytics
     * event and the mode of that screen.
     */
    private fun startPrimerCSFeedbackActivity(isCustomerSupport: Boolean) {
        context?.let {
            if (isCustomerSupport) {
                FirebaseAnalytics.getInstance(it)
                    .logEvent("show_customer_support", null)
            } else {
                FirebaseAnalytics.getInstance(it)
                    .logEvent("show_feedback", null)
            }
        }
        val intent = Intent(context, CuxPrimerCSFeedbackActivity::class.java)
        intent.putExtra("deviceId", getDeviceId())
        intent.putExtra("products", getProducts())
        intent.putExtra("isCustomerSupport", isCustomerSupport)
        intent.putExtra("knownProducts", getKnownDevices())
        intent.putExtra("showList", true)
        intent.putExtra("key_show_theme", false)
        startActivity(intent)
        Log.i("SettingsFragment", "getDeviceId: ${getDeviceId()}")
        Log.i("SettingsFragment", "getProducts: ${getProducts()}")
    }

    /**
     * Returns "0" when the manager has no audio devices or when the ViewModel id is null or the
     * text "null". For example, an id of "null" with one audio device gives "0". Otherwise it
     * returns the ViewModel value unchanged.
     */
    private fun getDeviceId(): String {
        var deviceId = "0"
        if (RazerDeviceManager.getInstance().getAudioDevices().size == 0) return deviceId
        deviceId = viewModel.deviceId.value ?: "0"
        if (deviceId == "null") {
            deviceId = "0"
        }
        return deviceId
    }

    /**
     * Serializes the supported devices as a JSON array of objects with device_id, device_name and
     * edition_name, where edition_name is empty when there is no edition resource. Equal maps
     * collapse through toSet(). The result is sorted by name, then edition.
     */
    private fun getProducts(): String? {
        val product = arrayListOf<HashMap<String, String>>()
        val supportedDevicesList = C.supportedDevices

        for (supportedDevice in supportedDevicesList) {
            val prod = HashMap<String, String>()
            val deviceId = supportedDevice.device_id
            val deviceName = getString(supportedDevice.deviceNameResource)
            val editionName = if (supportedDevice.deviceEditionResource != 0) {
                getString(supportedDevice.deviceEditionResource)
            } else {
                ""
            }
            // These three ids are left out of the product list passed to the support screen.
            if (deviceId != 9000031 && deviceId != 9000033 && deviceId != 9000070) {
                prod["device_id"] = deviceId.toString()
                prod["device_name"] = deviceName
                prod["edition_name"] = editionName
                product.add(prod)
            }
        }
        val sortedProductList = product.toSet().toMutableList()
        sortedProductList.sortWith(
            compareBy({ it["device_name"] }, { it["edition_name"] })
        )

        return Gson().toJson(sortedProductList)
    }

    /**
     * Builds the same JSON shape from the first device of each known pair. If the listener is
     * detached, the list is treated as empty and the result is "[]".
     */
    private fun getKnownDevices(): String? {
        val knownDevContainer = arrayListOf<HashMap<String, String>>()
        val knownDevicesList: MutableList<Pair<BluetoothDevice, BluetoothDevice>>? = settingsFragmentListener
            ?.onGetKnownDevices()
        if (knownDevicesList != null) {
            for (knownDevice in knownDevicesList) {
                val prod = HashMap<String, String>()
                val deviceId = knownDevice.first.device_id
                val deviceName = getString(knownDevice.first.deviceNameResource)
                val editionName = if (knownDevice.first.deviceEditionResource != 0) {
                    getString(knownDevice.first.deviceEditionResource)
                } else {
                    ""
                }
                prod["device_id"] = deviceId.toString()
                prod["device_name"] = deviceName
                prod["edition_name"] = editionName
                knownDevContainer.add(prod)
            }
        }

        // toSet() drops exact duplicates, for example two known pairs with the same first device,
        // before sorting by name and then edition.
        val sortedKnownDevicesList = knownDevContainer.toSet().toMutableList()
        sortedKnownDevicesList.sortWith(
            compareBy({ it["device_name"] }, { it["edition_name"] })
        )

        // At most five entries are sent, taken from the front of the sorted list. For example,
        // seven known devices give the first five by name.
        val latestUpTo5Devices = sortedKnownDevicesList.take(5)

        val json = Gson().toJson(latestUpTo5Devices)
        Log.d("SettingsFragment", "JSON KNOWN DEVICES: $json")
        return json
    }

    /**
     * Opens the forget confirmation. The positive button runs onPositiveClicked, which forgets
     * devices and restarts at device selection. The negative button only logs through
     * onNegativeClicked.
     */
    fun onForgotClick(any: Any, i: Int) {
        context?.let {
            FirebaseAnalytics.getInstance(it)
                .logEvent("show_forget_device", null)
        }
        val deviceFrom = getString(R.string.forget_device).uppercase(Locale.getDefault())
        val text = getString(R.string.your_are_about_to_upair)
        val alertDialog = AlertDialog.newInstance(deviceFrom, text)

        alertDialog.setNegativeText(getString(R.string.cancel))
            .setPositiveText(getString(R.string.disconnect))
            .setNegativeTintColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ck_colorDavyGray
                )
            )
            .setPositiveTintColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPersianRed
                )
            )
            .setTitleTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ck_colorDarkBG
                )
            )
            .setMessageTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ck_colorTaupeGray
                )
            )
            .setPositiveTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        alertDialog.onPositiveClick = {
            onPositiveClicked(it)
        }

        alertDialog.onNegativeClick = {
            onNegativeClicked(it)
        }
        alertDialog.show(childFragmentManager, "")
    }

    /**
     * Implemented by the host activity. It carries every action this screen cannot perform itself,
     * and supplies the current device and the known devices.
     */
    interface SettingsFragmentListener {
        fun getDevice(): BluetoothDevice?
        fun onConnectedDevicesClick()
        fun onFitTestClick()
        fun onlanguageChangeClick()
        fun onTutorialClick()
        fun onRangeBoosterToggle(enabled: Boolean)
        fun onAutoPauseChange(enabled: Boolean)
        fun onTimeoutClick(enabled: Boolean)
        fun notificationClick()
        fun tempDisplayClick()
        fun onFactoryReset()
        /**
         * Each pair is read only through its first element, in getKnownDevices.
         */
        fun onGetKnownDevices(): MutableList<Pair<BluetoothDevice, BluetoothDevice>>
    }
}
