/*
 * A ConstraintLayout that shows a battery or temperature reading through a text label, a tinted
 * power icon, two outlined circles and a progress indicator, with colours that follow the value.
 * Callers use one of three public setters. Each one posts its work to the view's message queue, so
 * it runs on the UI thread after pending work, and then hands off to a matching companion helper.
 * All three helpers rewrite the label and the progress indicator in the same binding, so the last
 * posted call decides what they show. The icon and the left or right indicator groups are set
 * directly, without posting.
 */
package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.daltanor.commonuicomponents.R
import com.daltanor.commonuicomponents.databinding.UiLayoutBatteryLevelBinding

class BatteryLevelView : ConstraintLayout {

    /**
     * Inflated with this view as parent and attached at once, so the child views exist from
     * construction on. The companion helpers reach it through the view passed in.
     */
    private val binding: UiLayoutBatteryLevelBinding =
        UiLayoutBatteryLevelBinding.inflate(LayoutInflater.from(context), this, true)

    companion object {

        // Shows a charging state. The icon and both circles turn lime green and the track turns
        // gray. The indicator is hidden first and shown again only after its tint and
        // indeterminate mode are set.
        private fun applyChargingState(view: BatteryLevelView, batteryLevel: Int) {
            with(view.binding) {
                batteryProgress.visibility = View.GONE
            }

            val defaultLimeGreenTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        view.context,
                        R.color.colorLimeGreen
                    )
                )
            view.binding.apply {
                ivBatteryPower.imageTintList = defaultLimeGreenTintList
                ivLeftCircle.strokeColor = defaultLimeGreenTintList
                ivRightCircle.strokeColor = defaultLimeGreenTintList
                batteryProgress.trackColor =
                    ContextCompat.getColor(view.context, R.color.colorDavyGray)
                tvBatteryLevel.text = view.context.getString(R.string.battery_percentage, batteryLevel)
            }

            // Sets the indeterminate tint: 0..29 red, 30..50 orange, and anything else green,
            // including negatives and values above 50. For example, 42 gives orange.
            val progressTintList = when (batteryLevel) {
                in 0..29 -> ColorStateList.valueOf(
                    ContextCompat.getColor(
                        view.context,
                        R.color.colorPersianRed
                    )
                )
                in 30..50 -> ColorStateList.valueOf(
                    ContextCompat.getColor(
                        view.context,
                        R.color.colorPrincetonOrange
                    )
                )
                else -> ColorStateList.valueOf(
                    ContextCompat.getColor(
                        view.context,
                        R.color.colorLimeGreen
                    )
                )
            }
            view.binding.batteryProgress.apply {
                setProgressTintList(progressTintList)
                isIndeterminate = true
                visibility = View.VISIBLE
            }
        }

        // Shows a static level. It turns indeterminate mode off, makes the icon white and writes
        // the value into the label. Each band then sets the circle strokes and the track colour.
        private fun applyBatteryLevel(view: BatteryLevelView, batteryLevel: Int) {
            view.binding.batteryProgress.apply {
                visibility = View.GONE
                isIndeterminate = false
            }

            view.binding.ivBatteryPower.imageTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        view.context,
                        R.color.colorWhite
                    )
                )

            view.binding.tvBatteryLevel.text = view.context.getString(R.string.battery_percentage, batteryLevel)

            // In the 0..29 band the circles and track are red, in 30..59 orange, and in both the
            // progress is 0, so only the coloured track shows. In 60..100 the circles are green,
            // the track is gray and progress animates to 100. For example, 45 gives orange circles
            // and an empty orange track. Values outside 0..100 match no band and keep the circle
            // and track colours from the previous call.
            when (batteryLevel) {
                in 0..9 -> {
                    val tintList = ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.colorPersianRed))
                    view.binding.apply {
                        ivLeftCircle.strokeColor = tintList
                        ivRightCircle.strokeColor = tintList
                        batteryProgress.trackColor =
                            ContextCompat.getColor(view.context, R.color.colorPersianRed)
                        batteryProgress.setProgress(0)
                    }
                }
                in 10..29 -> {
                    val tintList = ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.colorPersianRed))
                    view.binding.apply {
                        ivLeftCircle.strokeColor = tintList
                        ivRightCircle.strokeColor = tintList
                        batteryProgress.trackColor =
                            ContextCompat.getColor(view.context, R.color.colorPersianRed)
                        batteryProgress.setProgress(0)
                    }
                }
                in 30..59 -> {
                    val tintList = ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.colorPrincetonOrange))
                    view.binding.apply {
                        ivLeftCircle.strokeColor = tintList
                        ivRightCircle.strokeColor = tintList
                        batteryProgress.trackColor =
                            ContextCompat.getColor(view.context, R.color.colorPrincetonOrange)
                        batteryProgress.setProgress(0)
                    }
                }
                in 60..100 -> {
                    val tintList = ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.colorLimeGreen))
                    view.binding.apply {
                        ivLeftCircle.strokeColor = tintList
                        ivRightCircle.strokeColor = tintList
                        batteryProgress.trackColor =
                            ContextCompat.getColor(view.context, R.color.colorDavyGray)
                        batteryProgress.setProgress(100, true)
                    }
                }
                else -> {
                    view.binding.batteryProgress.apply {
                        visibility = View.VISIBLE
                    }
                }
            }
            // Shown in every case, after the band colours are in place.
            view.binding.batteryProgress.visibility = View.VISIBLE
        }

        // Shows a temperature reading. displayText goes to the label as given, while angle alone
        // picks the colours and progress.
        private fun applyTemperatureLevel(
            view: BatteryLevelView,
            displayText: String,
            angle: Int
        ) {
            view.binding.batteryProgress.visibility = View.GONE
            view.binding.batteryProgress.isIndeterminate = false

            view.binding.tvBatteryLevel.text = displayText

            // From -100 to 14, colorWaterSpot is used with an empty indicator. From 15 to 74,
            // orange is used with an empty indicator. Anything else, including values below -100,
            // uses red and animates progress to angle, so 80 gives a red indicator at 80.
            when (angle) {
                in -100..14 -> {
                    val coolTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.colorWaterSpot))
                    view.binding.apply {
                        ivBatteryPower.imageTintList = coolTintList
                        ivLeftCircle.strokeColor = coolTintList
                        ivRightCircle.strokeColor = coolTintList
                        batteryProgress.trackColor =
                            ContextCompat.getColor(view.context, R.color.colorWaterSpot)
                        batteryProgress.setProgress(0)
                    }
                }
                in 15..74 -> {
                    val warmTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.colorPrincetonOrange))
                    view.binding.apply {
                        ivBatteryPower.imageTintList = warmTintList
                        ivLeftCircle.strokeColor = warmTintList
                        ivRightCircle.strokeColor = warmTintList
                        batteryProgress.trackColor =
                            ContextCompat.getColor(view.context, R.color.colorPrincetonOrange)
                        batteryProgress.setProgress(0)
                        batteryProgress.visibility = View.VISIBLE
                    }
                }
                else -> {
                    val hotTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.colorPersianRed))
                    view.binding.apply {
                        ivBatteryPower.imageTintList = hotTintList
                        ivLeftCircle.strokeColor = hotTintList
                        ivRightCircle.strokeColor = hotTintList
                        batteryProgress.trackColor =
                            ContextCompat.getColor(view.context, R.color.colorPersianRed)
                        batteryProgress.visibility = View.VISIBLE
                        batteryProgress.setProgress(angle, true)
                    }
                }
            }
            // The indicator was hidden at the start of this method, so it reappears only once the
            // new colours and determinate mode are applied.
            view.binding.batteryProgress.visibility = View.VISIBLE
        }
    }

    /**
     * The only constructor takes a Context and a nullable AttributeSet, which matches inflation
     * from layout XML. Code can pass null for attrs.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * progress is both the label value and the input to the indeterminate tint bands.
     */
    fun setBatteryCharging(progress: Int) {
        post {
            applyChargingState(this, progress)
        }
    }

    fun setBatteryLevel(progress: Int) {
        post {
            applyBatteryLevel(this, progress)
        }
    }

    /**
     * progress is passed on as angle, which chooses the colours, while displayTemp is shown
     * unchanged.
     */
    fun setTemperatureLevel(progress: Int, displayTemp: String) {
        post {
            applyTemperatureLevel(this, displayTemp, progress)
        }
    }

    /**
     * Applies at once, without posting. Any later posted setter still retints this icon: green
     * when charging, white for a level, and a band colour for a temperature.
     */
    fun setIcon(icon: Int) {
        binding.ivBatteryPower.setImageResource(icon)
    }

    /**
     * Shows the left group and hides the right one. setRightIndicator does the reverse, so exactly
     * one group is visible after either call.
     */
    fun setLeftIndicator() {
        binding.groupRight.visibility = View.GONE
        binding.groupLeft.visibility = View.VISIBLE
    }

    fun setRightIndicator() {
        binding.groupRight.visibility = View.VISIBLE
        binding.groupLeft.visibility = View.GONE
    }

}
