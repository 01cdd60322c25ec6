/*
 * Shows a bottom sheet with a title, an optional subtitle and a single-choice list of options, and
 * reports the tapped option to onOptionClick once the sheet is dismissed. newInstance stores the
 * values in both the fields and the arguments, and onCreateView reloads them from the arguments
 * before the view is inflated. onViewCreated fills the header and builds the list with the inner
 * adapter. The adapter's onItemClick writes selectedOption, and onDismiss reads it.
 * setButtonCallBack and showButton go through the binding, so they work only after the view has
 * been created.
 */
package com.daltanor.commonuicomponent.custom

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.daltanor.commonuicomponent.helper.VerticalItemDecoration
import com.daltanor.commonuicomponent.utils.setSingleOnClickListener
import com.daltanor.commonuicomponent.utils.visible
import com.daltanor.commonuicomponents.R
import com.daltanor.commonuicomponents.databinding.UiItemOptionPickerBinding
import com.daltanor.commonuicomponents.databinding.UiSheetRemoteOptionPickerBinding

/**
 * Title, subtitle and options are set by newInstance and kept in the arguments bundle as well, so
 * a sheet that the system recreates shows them again. onOptionClick is not kept: the caller sets
 * it again on the recreated sheet.
 */
class OptionPickerSheet: BottomSheetDialogFragment() {
    private var _binding: UiSheetRemoteOptionPickerBinding? = null
    /**
     * Throws if read before onCreateView has set _binding, which is why the button methods need an
     * existing view.
     */
    private val binding get() = _binding!!

    private var title = ""
    private var subtitle = ""

    /**
     * The list the adapter shows; taps flip the isSelected flag on its items.
     */
    private var optionList: ArrayList<CheckableOptionData>? = null

    /**
     * The last option tapped; stays null if nothing is tapped, and then onDismiss reports nothing.
     */
    private var selectedOption: CheckableOptionData? = null
    var onOptionClick: ((CheckableOptionData) -> Unit)? = null

    companion object {
        fun newInstance(title: String, subtitle: String,optionList: ArrayList<CheckableOptionData>): OptionPickerSheet {
            val args = Bundle()
            args.putString("title", title)
            args.putString("subtitle", subtitle)
            args.putSerializable("optionList", optionList)

            val fragment = OptionPickerSheet().apply {
                arguments = args
                this.title = title
                this.subtitle = subtitle
                this.optionList = optionList
            }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        arguments?.let {
            // The default argument keeps the current field value when the key is missing from the
            // bundle.
            title = it.getString("title", title)
            subtitle = it.getString("subtitle", subtitle)
            // The unchecked cast relies on newInstance having stored an ArrayList; if the key is
            // missing this yields null, and onViewCreated then gives the adapter an empty list.
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            optionList = it.getSerializable("optionList") as ArrayList<CheckableOptionData>?
        }
        _binding = UiSheetRemoteOptionPickerBinding.inflate(inflater, container, false)
        return binding.root
    }

    // The chosen option is only reported once the sheet is dismissed.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Only the final selection is reported, once per dismissal; tapping A and then B reports
        // just B.
        selectedOption?.let { onOptionClick?.invoke(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.text = title
        binding.tvSubTitle.text = subtitle
        // An empty subtitle hides its view instead of leaving a blank line.
        binding.tvSubTitle.visible(subtitle.isNotEmpty())

        binding.rvRemoteOptions.apply {
            layoutManager = LinearLayoutManager(context)
            // Spaces the rows apart by the _2dp dimension resource.
            addItemDecoration(VerticalItemDecoration(resources.getDimensionPixelSize(R.dimen._2dp)))
            adapter = RemoteOptionAdapter(optionList ?: arrayListOf()).apply {
                onItemClick = { option ->
                    selectedOption = option
                }
            }
        }
    }

    fun setButtonCallBack(callback: ()->Unit) {
        // Each call installs a new listener on the button.
        binding.btDialog.setSingleOnClickListener {
            callback.invoke()
        }
    }

    fun showButton(show: Boolean) {
        binding.btDialog.visible(show)
    }

    inner class RemoteOptionAdapter(
        private val optionList: ArrayList<CheckableOptionData>
    ) : RecyclerView.Adapter<RemoteOptionAdapter.ViewHolder>() {
        var onItemClick: ((CheckableOptionData) -> Unit)? = null

        inner class ViewHolder(itemBinding : UiItemOptionPickerBinding) : RecyclerView.ViewHolder(itemBinding.root) {
            var title: TextView = itemBinding.tvSettingsTitle
            var subTitle: TextView = itemBinding.tvSettingsSubTitle
            var rightIcon: ImageView = itemBinding.ivOptionRight
            init {
                // The old selection is cleared before the new one is set, so tapping the row that
                // is already selected leaves it selected. Example: A at position 0 is selected and
                // B is tapped at position 1. A is cleared and row 0 redraws, then B is set, row 1
                // redraws, and onItemClick receives B.
                itemBinding.root.setSingleOnClickListener {
                    optionList.find { it.isSelected }?.let {
                        it.isSelected = false
                        notifyItemChanged(optionList.indexOf(it))
                    }
                    optionList[absoluteAdapterPosition].isSelected = true
                    notifyItemChanged(absoluteAdapterPosition)
                    onItemClick?.invoke(optionList[absoluteAdapterPosition])
                }
            }

            fun bind(item: CheckableOptionData) {
                title.text = item.optionTitle
                subTitle.text = item.optionSubTitle
                subTitle.visible(item.optionSubTitle.isNotEmpty())
                // Only the selected row shows its icon; setImageResource(0) clears the image,
                // which is needed because a recycled holder may still show an icon from an earlier
                // row.
                if (item.isSelected) {
                    rightIcon.setImageResource(item.rightIcon)
                } else {
                    rightIcon.setImageResource(0)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = UiItemOptionPickerBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ViewHolder(binding)
        }

        override fun getItemCount() = optionList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val game = optionList[position]
            holder.bind(game)
        }
    }

}
