/*
 * Turns a flat list of SettingsDeviceData into a vertical stack of views: title entries become
 * section headers, and active and inactive entries become device rows with forget, connect and tap
 * actions. addItems must run before removeChild or setEnableSwipe, because it fills
 * availableDeviceList and adds exactly one child per entry, so list positions and child indices
 * stay aligned. A forget tap records in forgotMode which section the row belonged to, and
 * removeChild uses that to drop the section's header once the section is empty. Touching a row
 * schedules a delayed item click, and a starting swipe transition cancels it.
 */
package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.daltanor.commonuicomponent.model.SettingsDeviceData
import com.daltanor.commonuicomponent.utils.setSingleOnClickListener
import com.daltanor.commonuicomponents.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DeviceListView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : LinearLayoutCompat(context, attributeSet), MotionLayout.TransitionListener
{

    // Set by the forget listeners: true for an active row, false for an inactive one; removeChild
    // reads it to pick which header to remove.
    private var forgotMode = false
    private lateinit var availableDeviceList : MutableList<SettingsDeviceData>

    // Written on each ACTION_DOWN and read only when the delayed click fires, so the most recent
    // touch wins.
    private var selectedDevice: Any? = null

    var job : Job? = null

    private var mInflater : LayoutInflater? = null

    // Fires the item click after a short delay; a transition starting in the meantime cancels the job
    private fun scheduleItemClick()
    {
        // Cancelling the previous job first means rapid touches produce at most one click, for the
        // last touched device.
        job?.cancel()
        job = GlobalScope.launch(Dispatchers.Main) {
            delay(200L)
            Log.e("longRunningTask", "longRunningTask")
            selectedDevice?.let { onItemClick?.invoke(it) }
        }
    }

    init
    {
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        orientation = VERTICAL
    }

    // childIndex must be a child index and the matching list index; the forget listeners supply it
    // through indexOfChild at click time, so it stays correct after earlier removals. Example:
    // [title A, active1, active2, title B, inactive1] with inactive1 at 4 forgotten leaves
    // connectedCount 2 and notConnectedCount 0, so the header index is 2 + 1 = 3 and title B goes
    // too.
    fun removeChild(childIndex : Int)
    {
        availableDeviceList.removeAt(childIndex)
        removeViewAt(childIndex)

        var connectedCount = 0

        availableDeviceList.let {
            it.forEach { item ->
                if (item.isActive && !item.isTitle) { connectedCount++ }
            }
        }

        var notConnectedCount = 0

        availableDeviceList.let {
            it.forEach { item ->
                if (!item.isActive && !item.isTitle) { notConnectedCount++ }
            }
        }

        // The active section is assumed to lead, so its title sits at index 0 when it empties.
        if (forgotMode)
        {
            if (connectedCount == 0)
            {
                if (availableDeviceList.size >= 1)
                {
                    availableDeviceList.removeAt(0)
                    removeViewAt(0)
                }
            }
        }
        else
        {
            if (notConnectedCount == 0)
            {
                if (availableDeviceList.size >= 1)
                {
                    // The active section's title and its active rows come before the
                    // inactive section's title. With no active rows, that title is at index 0.
                    var indexOfHeader = connectedCount + 1

                    if (connectedCount == 0)
                    {
                        indexOfHeader = 0
                    }

                    availableDeviceList.removeAt(indexOfHeader)
                    removeViewAt(indexOfHeader)
                }
            }
        }

        // Fires only after both the row and any header have been removed, so an emptied list
        // triggers it once.
        if (availableDeviceList.size == 0)
        {
            onForgetClickNoDevice?.invoke()
        }
    }

    // Turns the swipe transition on or off for every MotionLayout child, looking up the container
    // and its swipeTransition by id.
    fun setEnableSwipe(enable: Boolean)
    {
        for (i in 0..childCount)
        {
            if (getChildAt(i) is MotionLayout)
            {
                val container = getChildAt(i).findViewById<MotionLayout>(R.id.container)
                val swipeTransition = container?.getTransition(R.id.swipeTransition)
                swipeTransition?.setEnabled(enable)
            }
        }
    }

    // The description view is made visible only for a non-null, non-empty description; otherwise
    // it keeps its layout visibility. A rightIcon of -1 means no icon is shown.
    private fun bindDevice(itemView: View, element: SettingsDeviceData, adapterIndex : Int)
    {
        val tvDeviceName = itemView.findViewById<MaterialTextView>(R.id.tvDeviceName)
        val tvEditionName = itemView.findViewById<MaterialTextView>(R.id.tvDeviceEditionName)
        val ivRightIcon = itemView.findViewById<AppCompatImageView>(R.id.ivIsConnectedTick)
        tvDeviceName?.text = element.deviceName
        element.deviceDescription?.let {
            if (it.isNotEmpty())
            {
                tvEditionName?.visibility = VISIBLE
                tvEditionName?.text = element.deviceDescription
            }
        }

        if(element.rightIcon != -1)
        {
            ivRightIcon?.setImageResource(element.rightIcon)
            ivRightIcon.visibility = VISIBLE
        }
        tvDeviceName.setTag(adapterIndex)
    }

    // Each entry is cast to SettingsDeviceData and adds exactly one child in list order;
    // adapterIndex counts entries and is stored as a tag on each row's name view.
    fun addItems(availableDevices : List<Any>)
    {
        val commonPadding = context.resources.getDimensionPixelSize(R.dimen._16dp)

        this.removeAllViews()
        this.availableDeviceList = (availableDevices as List<SettingsDeviceData>).toMutableList()

        var adapterIndex = 0
        availableDeviceList.forEach { element ->
            if (element.isTitle)
            {
                // Inflated without attaching so that the layout params below, rather than the
                // inflated ones, decide the margins.
                val connectedTitle = mInflater!!.inflate(R.layout.ui_item_settings_title, this,false)
                val tvConnectedDeviceName = connectedTitle.findViewById<MaterialTextView>(R.id.tv_device_name)
                tvConnectedDeviceName.text = element.title
                tvConnectedDeviceName?.setTag(adapterIndex)
                adapterIndex++

                val topPadding = if (adapterIndex == 1) 0 else context.resources.getDimensionPixelSize(R.dimen._31dp)

                this.addView(
                    connectedTitle, createItemParams(
                        commonPadding,
                        topPadding,
                        0
                    )
                )
            }
            else if (element.isActive)
            {
                val connectedHeader = mInflater!!.inflate(R.layout.ui_item_settings_connected, this,false)
                // Active rows are 70dp tall and inactive rows 60dp; the minimum height is set on
                // the row, its name area, the image and the forget view so the row lines up at
                // that height.
                val itemHeight = resources.getDimensionPixelSize(R.dimen._70dp)
                connectedHeader.setMinimumHeight(itemHeight)
                connectedHeader.findViewById<ConstraintLayout>(R.id.clDeviceName).setMinimumHeight(itemHeight)
                connectedHeader.findViewById<AppCompatImageView>(R.id.iv_dummy).setMinimumHeight(itemHeight)
                val forgot = connectedHeader.findViewById<MaterialTextView>(R.id.tvForgot)
                forgot.minHeight = itemHeight

                if (element.forgotText.isNotEmpty())
                {
                    forgot.text = element.forgotText
                }

                // Marks the removal as coming from the active section before calling
                // onForgotClick.
                forgot.setSingleOnClickListener {
                    forgotMode = true
                    onForgotClick?.invoke(element.device!!, indexOfChild(connectedHeader))
                }

                bindDevice(connectedHeader, element, adapterIndex)

                // Tap handling and the transition listener are only attached to rows that have a
                // right icon.
                if (element.rightIcon != -1)
                {
                    connectedHeader.findViewById<MotionLayout>(R.id.container).setTransitionListener(this)
                    connectedHeader.findViewById<ConstraintLayout>(R.id.clDeviceName).setOnTouchListener { view: View?, event: MotionEvent? ->
                        if(event?.action == MotionEvent.ACTION_DOWN)
                        {
                            selectedDevice = element.device
                            scheduleItemClick()
                        }
                        // Passing the event on to the view's own onTouchEvent keeps normal touch
                        // handling, so the MotionLayout swipe still works.
                        view?.onTouchEvent(event) ?: true
                    }
                }

                adapterIndex++
                this.addView(connectedHeader, createItemParams(0,0, 0))
            }
            else if (!element.isActive)
            {
                val connectedDevice = mInflater!!.inflate(R.layout.ui_item_settings_connected, this,false)
                bindDevice(connectedDevice, element, adapterIndex)

                val itemHeight = resources.getDimensionPixelSize(R.dimen._60dp)
                connectedDevice.setMinimumHeight(itemHeight)
                connectedDevice.findViewById<ConstraintLayout>(R.id.clDeviceName).setMinimumHeight(itemHeight)
                connectedDevice.findViewById<AppCompatImageView>(R.id.iv_dummy).setMinimumHeight(itemHeight)

                val forgot = connectedDevice.findViewById<MaterialTextView>(R.id.tvForgot)

                if (element.forgotText.isNotEmpty())
                {
                    forgot.text = element.forgotText
                }

                forgot.minHeight = itemHeight

                forgot.setSingleOnClickListener {
                    forgotMode = false
                    onForgotClick?.invoke(element.device!!, indexOfChild(connectedDevice))
                }

                val connect = connectedDevice.findViewById<MaterialButton>(R.id.btConnect)
                // The connect button is hidden when connectText is empty and shown otherwise.
                connect.visibility = if (element.connectText.isNotEmpty()) { VISIBLE } else { GONE }
                connect.text = element.connectText

                connect.setSingleOnClickListener {
                    onConnectClick?.invoke(element.device!!)
                }

                if (element.rightIcon != -1)
                {
                    connectedDevice.findViewById<MotionLayout>(R.id.container).setTransitionListener(this)
                    connectedDevice.findViewById<ConstraintLayout>(R.id.clDeviceName).setOnTouchListener { view: View?, event: MotionEvent? ->
                        if(event?.action == MotionEvent.ACTION_DOWN)
                        {
                            selectedDevice = element.device
                            scheduleItemClick()
                        }
                        view?.onTouchEvent(event) ?: true
                    }
                }

                adapterIndex++
                this.addView(connectedDevice, createItemParams(0,0, 0))
            }
        }
    }

    // Called with the device and its current child index, which removeChild expects back.
    var onForgotClick : ((item : Any, itemIndex : Int) -> Unit)? = null
    // Sets onForgotClick through a Java-friendly name.
    @JvmName("setOnForgotClickListener") fun setOnForgotClick(l : (item : Any, itemIndex : Int) -> Unit) { onForgotClick = l }
    var onForgetClickNoDevice : (() -> Unit)? = null
    var onConnectClick : ((item : Any) -> Unit)? = null

    var onItemClick : ((item : Any) -> Unit)? = null

    // Each child gets full width and wrap-content height, with only left, top and bottom margins
    // applied.
    private fun createItemParams(left : Int, top : Int, bottom: Int) = LinearLayoutCompat.LayoutParams(
        LinearLayoutCompat.LayoutParams.MATCH_PARENT,
        LinearLayoutCompat.LayoutParams.WRAP_CONTENT
    ).also {
        it.bottomMargin = bottom
        it.topMargin = top
        it.leftMargin = left
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int)
    {
        Log.e("onTransitionCompleted", "onTransitionCompleted")
    }

    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int)
    {
        Log.e("onTransitionStarted", "onTransitionStarted")
        // Runs on the default dispatcher; the cancel only has an effect while the 200 ms delay is
        // still pending, so a touch that turns into a swipe does not also fire onItemClick.
        GlobalScope.launch {
            job?.cancelAndJoin()
        }

    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
        Log.e("onTransitionTrigger", "onTransitionTrigger")
    }

    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {}
}
