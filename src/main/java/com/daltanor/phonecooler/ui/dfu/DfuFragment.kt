/*
 * Drives the firmware-update screen. The hosting context must implement DfuFragmentInteraction:
 * onAttach casts it to that type, and later code asks it whether a voice-prompt package is being
 * installed instead of firmware. Callers push state in through the public methods. Each of these
 * methods rewrites the visibility and text of the same views, so the latest call decides what is
 * shown. Release notes are kept as the tag of the btRelease button and open in a
 * DfuReleaseFragment dialog. During an install the Lottie view loops a start animation; on success
 * it switches to a one-shot end animation.
 */
package com.daltanor.phonecooler.ui.dfu

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.google.android.material.textview.MaterialTextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.customviews.AlertDialog
import com.daltanor.phonecooler.customviews.RazerButton
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.utils.setSingleOnClickListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DfuFragment : Fragment() {
    /**
     * Set in onAttach from the host context and cleared in onDetach; the error-dialog actions
     * reach the host through it.
     */
    var listener: DfuFragmentInteraction? = null

    /**
     * Callbacks the host supplies. isLanguageChange switches every status text between
     * voice-prompt and firmware wording, and it hides the release-notes button when the view is
     * created.
     */
    interface DfuFragmentInteraction {
        fun deviceDisconnected()
        fun onUpdateStartPress()
        fun deviceName(): String
        fun isLanguageChange(): Boolean
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host context that does not implement the interface makes this cast throw a
        // ClassCastException when the fragment attaches.
        listener = context as DfuFragmentInteraction?
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to the detached host.
        listener = null
    }

    companion object {
        fun newInstance(): DfuFragment {
            return DfuFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.dfu_fragment,
            container,
            false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The tag holds the notes stored by setReleaseNotes; until that has been called, a tap
        // does nothing.
        requireView().findViewById<RazerButton>(R.id.btRelease).setSingleOnClickListener {
            if (it.tag != null) {
                DfuReleaseFragment(
                    requireContext(),
                    R.style.MaterialAlertDialog_TimeOutAlert
                ).run {
                    setTitle(R.string.whats_new)
                    // The notes are parsed as HTML, so markup in them is rendered in the dialog
                    // message.
                    setMessage(Html.fromHtml(it.tag as String, Html.FROM_HTML_MODE_LEGACY))
                    show()
                }
            }
        }

        // Logs a close event to Firebase Analytics when a context is still available, then
        // finishes the hosting activity.
        requireView().findViewById<RazerButton>(R.id.btClose).setOnClickListener {
            context?.let {
                FirebaseAnalytics.getInstance(it)
                    .logEvent("firmware_update_close", null)
            }
            activity?.finish()
        }
        requireView().findViewById<AppCompatTextView>(R.id.warningBanner)
            .text =
            getString(R.string.do_not_turn_off_your_razer_cooler_or_mobile_device_the_installation_process)
        // For voice-prompt installs the button is hidden on creation; a later setReleaseNotes call
        // makes it visible again.
        if (listener?.isLanguageChange()!!) {
            requireView().findViewById<RazerButton>(R.id.btRelease).visibility =
                View.GONE
        }
    }


    /**
     * Loads the start composition asynchronously; the listener applies it only once loaded, then
     * loops it with no end.
     */
    private fun startDfuAnimation() {
        val compositionResult = LottieCompositionFactory.fromRawRes(context, R.raw.lottie_start)
        compositionResult.addListener { composition ->
            requireView().findViewById<LottieAnimationView>(R.id.lottieView).apply {
                this.setComposition(composition)
                repeatCount = com.airbnb.lottie.LottieDrawable.INFINITE
                renderMode = com.airbnb.lottie.RenderMode.SOFTWARE
                playAnimation()
            }
        }
    }

    /**
     * Unlike startDfuAnimation, no repeat count is set here; stopDfuAnimation sets it to 0 before
     * calling this.
     */
    private fun settlingDfuAnimation() {


        if (requireView().findViewById<LottieAnimationView>(R.id.lottieView) != null) {
            // Pausing and cancelling stop the start animation before the end composition is
            // swapped in.
            requireView().findViewById<LottieAnimationView>(R.id.lottieView).pauseAnimation()
            requireView().findViewById<LottieAnimationView>(R.id.lottieView).cancelAnimation()
            val compositionResult = LottieCompositionFactory.fromRawRes(context, R.raw.lottie_end)
            compositionResult.addListener { composition ->
                requireView().findViewById<LottieAnimationView>(R.id.lottieView).apply {
                    this.setComposition(composition)
                    renderMode = com.airbnb.lottie.RenderMode.SOFTWARE
                    playAnimation()
                }
            }
        }
    }

    fun onTotalUpdatePercent(progress: Float) {
        // Makes the label visible if it is not, for example after onFirmwareUpdateSucess has
        // hidden it.
        if (requireView().findViewById<MaterialTextView>(R.id.textProgress).visibility != View.VISIBLE) {
            requireView().findViewById<MaterialTextView>(R.id.textProgress).visibility =
                View.VISIBLE
        }
        // Progress is treated as a fraction and rounded to a whole percent, for example 0.456
        // becomes 45.6, then 46. rint rounds halves to even, so 0.125 gives 12.5 and then 12,
        // shown through the percentage format string.
        val upDate = Math.rint((progress * 100).toDouble()).toFloat().toInt().toString()
        requireView().findViewById<MaterialTextView>(R.id.textProgress).text =
            getString(R.string.include_percentage_symbol, upDate)
    }

    /**
     * Puts the screen into its installing state. The warning is shown, the close button and status
     * line are hidden, the case image is dimmed and the looping animation begins. Any exception
     * from these steps is caught and ignored.
     */
    fun onFirmwareUpdateStart() {
        try {
            requireView().findViewById<AppCompatTextView>(R.id.warningBanner).text =
                getString(R.string.do_not_turn_off_your_razer_cooler_or_mobile_device_the_installation_process)
            requireView().findViewById<AppCompatTextView>(R.id.warningBanner).visibility =
                View.VISIBLE


            requireView().findViewById<RazerButton>(R.id.btClose).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvFirmwareStatus).visibility =
                View.GONE
            if (listener?.isLanguageChange()!!) {
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text =
                    getString(R.string.installing_voice_prompt)
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text =
                    getString(R.string.installing_firmware)
            }
            // Fades the case image from full opacity to 0.42 over 200 ms. fillAfter keeps it at
            // 0.42 until onFirmwareUpdateSucess clears the animation.
            val alphaAnimation = AlphaAnimation(1.0f, 0.42f)
            alphaAnimation.duration = 200
            alphaAnimation.fillAfter = true
            requireView().findViewById<AppCompatImageView>(R.id.ivCase).startAnimation(alphaAnimation)

            // The view is made visible before the composition loads, so it plays where it can be
            // seen.
            requireView().findViewById<LottieAnimationView>(R.id.lottieView).visibility = View.VISIBLE
            startDfuAnimation()
        } catch (e: Exception) {
        }
    }

    /**
     * Shows the finished state with text matching the install type. On the main thread it then
     * hides the release-notes button, shows the close button and winds down the animation.
     */
    fun onFirmwareUpdateSucess() {
        requireView().findViewById<AppCompatTextView>(R.id.warningBanner).visibility =
            View.GONE
        requireView().findViewById<MaterialTextView>(R.id.textProgress).visibility =
            View.GONE
        // clearAnimation drops the retained 0.42 fade from onFirmwareUpdateStart, and the alpha
        // reset makes the image fully opaque again.
        requireView().findViewById<AppCompatImageView>(R.id.ivCase).clearAnimation()
        requireView().findViewById<AppCompatImageView>(R.id.ivCase).alpha = 1.0f
        if (listener?.isLanguageChange()!!) {
            requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text =
                getString(R.string.language_voice_prompt_updated)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text =
                getString(R.string.firmware_installed)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvFirmwareStatus).visibility =
            View.VISIBLE
        // firstOrNull() returns null when audioDevices is empty.
        RazerDeviceManager.getInstance().audioDevices.firstOrNull()

        // Dispatched to the main thread, so these view updates run there even if this method is
        // called from another thread.
        GlobalScope.launch(Dispatchers.Main) {
            requireView().findViewById<AppCompatTextView>(R.id.tvFirmwareStatus).text =
                getString(R.string.you_can_now_resume_using_your_razer_cooler)

            requireView().findViewById<RazerButton>(R.id.btRelease).visibility = View.GONE
            requireView().findViewById<RazerButton>(R.id.btClose).visibility = View.VISIBLE
            stopDfuAnimation()
        }
    }

    /**
     * Sets repeatCount to 0. If the view is still animating, it waits for onAnimationEnd before
     * calling settlingDfuAnimation; otherwise it switches at once.
     */
    private fun stopDfuAnimation() {
        if (requireView().findViewById<LottieAnimationView>(R.id.lottieView).isAnimating) {
            //  not continue running animation
            requireView().findViewById<LottieAnimationView>(R.id.lottieView).repeatCount = 0

            //  add listener for finish
            requireView().findViewById<LottieAnimationView>(R.id.lottieView).addAnimatorListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {}

                    override fun onAnimationEnd(animation: Animator?) {
                        //  remove listener
                        requireView().findViewById<LottieAnimationView>(R.id.lottieView).removeAllAnimatorListeners()
                        settlingDfuAnimation()
                    }

                    override fun onAnimationCancel(animation: Animator?) {}

                    override fun onAnimationRepeat(animation: Animator?) {}
                }
            )
        } else {
            //  not continue running animation
            requireView().findViewById<LottieAnimationView>(R.id.lottieView).repeatCount = 0
            settlingDfuAnimation()
        }
    }

    /**
     * Hides both buttons, freezes the animation and shows a low-battery alert whose only button
     * finishes the activity.
     */
    fun onBatteryLow() {
        requireView().findViewById<RazerButton>(R.id.btRelease).visibility = View.GONE
        requireView().findViewById<RazerButton>(R.id.btClose).visibility = View.GONE
        requireView().findViewById<LottieAnimationView>(R.id.lottieView).pauseAnimation()


        val dialog = AlertDialog.newInstance(
            getString(R.string.battery_level),
            getString(R.string.to_avoid_damaging_your_razer_cooler)
        )
        dialog.setBodyColor(ContextCompat.getColor(requireContext(), R.color.colorPersianRed))
            .setPositiveText(getString(R.string.understood))
            .setPositiveTintColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
            .setPositiveTextColor(ContextCompat.getColor(requireContext(), R.color.colorOnyx))
            .setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
            .setMessageTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        dialog.showNegativeButton(false)
        // The callback type takes a String, which onLowBatteryAlertClick ignores.
        dialog.onPositiveClick = ::onLowBatteryAlertClick
        // Non-cancellable, so the alert cannot be dismissed with back or an outside tap.
        dialog.isCancelable = false
        try {
            // show can throw, for example after the fragment's state has been saved; the exception
            // is printed and no alert appears.
            dialog.show(childFragmentManager, "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun onLowBatteryAlertClick(retryString: String) {
        activity?.finish()
    }

    /**
     * Positive action of the error dialog. It restarts the update through the host if the device
     * is still connected, otherwise it reports the disconnect; retryString is not used.
     */
    internal fun retry(retryString: String) {
        if (RazerDeviceManager.getInstance().isConnected) {
            listener?.onUpdateStartPress()
        } else {
            listener?.deviceDisconnected()
        }

    }

    /**
     * Negative action of the error dialog. It leaves the screen when connected, but with no
     * connection it hands control to the host's disconnect handling instead.
     */
    internal fun cancel(retryString: String) {
        if (RazerDeviceManager.getInstance().isConnected) {
            activity?.finish()
        } else {
            listener?.deviceDisconnected()
        }
    }

    /**
     * Stores the notes in the button's tag for the click handler set in onViewCreated, and shows
     * the button even during a voice-prompt install.
     */
    fun setReleaseNotes(notes: String) {
        requireView().findViewById<RazerButton>(R.id.btRelease).visibility = View.VISIBLE
        requireView().findViewById<RazerButton>(R.id.btRelease).tag = notes
    }

    /**
     * Works like onBatteryLow but shows two buttons: try again routes to retry and cancel routes
     * to cancel, and both decide by the current connection state.
     */
    fun onFirmwareError() {
        requireView().findViewById<RazerButton>(R.id.btRelease).visibility = View.GONE
        requireView().findViewById<RazerButton>(R.id.btClose).visibility = View.GONE
        requireView().findViewById<LottieAnimationView>(R.id.lottieView).pauseAnimation()


        val dialog = AlertDialog.newInstance(
            getString(R.string.an_error_occurred),
            getString(R.string.error_update)
        )
        dialog.setBodyColor(ContextCompat.getColor(requireContext(), R.color.colorPersianRed))
            .setPositiveTintColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
            .setPositiveTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorDarkJungleGreen
                )
            )
            .setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
            .setMessageTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            .setNegativeText(getString(R.string.cancel))
        dialog.setNegativeTintColor(ContextCompat.getColor(requireContext(), R.color.colorDavyGray))
        dialog.setNegativeTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        dialog.showNegativeButton(true)
        dialog.onPositiveClick = ::retry
        dialog.onNegativeClick = ::cancel
        dialog.isCancelable = false
        dialog.setPositiveText(getString(R.string.try_again))
        try {
            dialog.show(childFragmentManager, "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
