package com.daltanor.commonuicomponent

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import com.daltanor.commonuicomponents.R
import com.daltanor.commonuicomponents.databinding.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UiBindingsInflateTest {

    @Test
    fun everyBindingInflatesItsLayout() {
        val inflater = LayoutInflater.from(
            ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_DayNight)
        )
        // Each inflate throws if its layout lacks a view the binding casts or finds by id.
        val roots = listOf(
            UiCustomRecyclerLayoutBinding.inflate(inflater).root,
            UiFragmentDialogBinding.inflate(inflater).root,
            UiItemHomeOptionsBinding.inflate(inflater).root,
            UiItemOptionPickerBinding.inflate(inflater).root,
            UiItemSettingsBinding.inflate(inflater).root,
            UiItemSettingsConnectedBinding.inflate(inflater).root,
            UiItemSettingsTitleBinding.inflate(inflater).root,
            UiLayoutBatteryLevelBinding.inflate(inflater).root,
            UiLayoutHeaderWithTextBinding.inflate(inflater).root,
            UiLayoutToolbarWithTextBinding.inflate(inflater).root,
            UiRecyclerEmptyViewBinding.inflate(inflater).root,
            UiRecyclerErrorViewBinding.inflate(inflater).root,
            UiRecyclerLoadingViewBinding.inflate(inflater).root,
            UiSheetRemoteOptionPickerBinding.inflate(inflater).root
        )
        assertEquals(14, roots.distinct().size)
    }
}
