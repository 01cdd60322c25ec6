package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

class RazerSwitch(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs)
