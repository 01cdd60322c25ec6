/*
 * Shows a bottom sheet dialog holding a two-page pager, with gaming mode at index 0 and quick
 * connect at index 1, and passes the user's choices to the hosting context. onAttach takes the
 * host as the listener. onCreateView builds the pager and hands the host list and selected index
 * to the quick connect page. onViewCreated picks the starting tab after a short delay. Dragging is
 * locked from onStart and stays locked on page 0, while any other page unlocks it.
 */
package com.daltanor.phonecooler.ui.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.customviews.SmartLinkBottomSheetViewPager
import com.daltanor.phonecooler.model.QuickConnectHost
import com.daltanor.phonecooler.ui.adapters.SmartLinkPagerAdapter
import com.daltanor.phonecooler.ui.dashboard.GamingModeFragment
import com.daltanor.phonecooler.ui.dashboard.QuickConnectFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The three values live only in fields, not in fragment arguments, so an instance the system
 * recreates starts with the defaults: an empty host list, tab 0 and index 0.
 */
class SmartLinkBottomSheet(
    var paramDeviceNames: List<QuickConnectHost> = emptyList(),
    var currentTabSelection: Int = 0,
    var paramSelectedIndex: Int = 0
) :
    BottomSheetDialogFragment() , QuickConnectFragment.QuickConnectListener {

    /**
     * Null until onCreateView runs, so calls routed through it before then do nothing.
     */
    private var quickConnectFragment: QuickConnectFragment? = null

    interface SmartLinkBottomSheetListener {
        fun onGamingModeSelected()
        fun onQuickConnectSelected()
        fun onQuickConnectHostSelected(selected: QuickConnectHost)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val vi = inflater.inflate(R.layout.layout_smart_link_bottom_sheet, container,false)
        val smartlinkpageAdapter = SmartLinkPagerAdapter(childFragmentManager)
        smartLinkPagerAdapter = smartlinkpageAdapter
        vi.findViewById<SmartLinkBottomSheetViewPager>(R.id.bottomSheetViewPager).adapter = smartLinkPagerAdapter
        var lastPosition = 0
        // This listener manages the sheet itself and takes the pager's single set slot. The
        // listener that notifies the host, added later, goes in the added list, so both run on
        // each page change.
        vi.findViewById<SmartLinkBottomSheetViewPager>(R.id.bottomSheetViewPager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {

                lastPosition = position
                val bottomSheet: FrameLayout =
                    dialog!!.findViewById(R.id.design_bottom_sheet)

                // The gaming mode page collapses the sheet and locks dragging
                if (position == 0) {
                    BottomSheetBehavior.from(bottomSheet).state =
                        BottomSheetBehavior.STATE_COLLAPSED
                    BottomSheetBehavior.from(bottomSheet).isDraggable = false
                } else {
                    BottomSheetBehavior.from(bottomSheet).isDraggable = true
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The order of the addFragment calls fixes the page indices that both page listeners and
        // currentTabSelection rely on.
        quickConnectFragment = QuickConnectFragment.newInstance()
        smartLinkPagerAdapter.addFragment(GamingModeFragment(), getString(R.string.gaming_mode))
        smartLinkPagerAdapter.addFragment(quickConnectFragment!!, getString(R.string.quick_connect))
        quickConnectFragment!!.setList(paramDeviceNames, paramSelectedIndex)
        quickConnectFragment!!.setListener(this)

        return vi
    }

    var bottomSheetListener: SmartLinkBottomSheetListener? = null
    /**
     * Assigned in onCreateView; reading it before then throws.
     */
    private lateinit var smartLinkPagerAdapter: SmartLinkPagerAdapter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val bottomSheet: FrameLayout =
            dialog!!.findViewById(R.id.design_bottom_sheet)
        // The sheet starts locked whatever tab is chosen later; onPageSelected unlocks it only
        // when a page other than 0 is selected.
        BottomSheetBehavior.from(bottomSheet).isDraggable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every layout pass, so the peek height is applied again each time rather than
        // once.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            val bottomSheet: FrameLayout =
                dialog!!.findViewById(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.peekHeight = 900
        }
        // Short delay so the tabs exist before the initial tab is selected. The view's scope
        // cancels it if the view goes first.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            delay(50)
            val tabLayout: TabLayout = requireView().findViewById(R.id.tabLayout)
            // getTabAt returns null for an index outside the tabs, so an out-of-range
            // currentTabSelection selects nothing and leaves the current tab as it is.
            tabLayout.getTabAt(currentTabSelection)?.select()
            view.findViewById<SmartLinkBottomSheetViewPager>(R.id.bottomSheetViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Positions other than 0 and 1 send nothing to the host.
                    when (position) {
                        0 -> bottomSheetListener?.onGamingModeSelected()
                        1 -> bottomSheetListener?.onQuickConnectSelected()
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SmartLinkBottomSheetDialog)

    }

    fun updateList(paramDeviceNames: List<QuickConnectHost>) {
        // Before onCreateView has run, the fragment is null and the new list is dropped.
        quickConnectFragment?.updateList(paramDeviceNames)
    }
    fun setIndex(newIndex: Int) {
        // Read only in onCreateView, so the new index reaches the quick connect page the next time
        // the view is built, not the page already showing.
        paramSelectedIndex = newIndex
    }

    override fun onQuickConnectSelected(selecteHost: QuickConnectHost) {
        // Catch the select host
        bottomSheetListener?.onQuickConnectHostSelected(selecteHost)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting context must implement SmartLinkBottomSheetListener; otherwise this cast
        // throws ClassCastException during attach.
        bottomSheetListener = context as SmartLinkBottomSheetListener
    }

}
