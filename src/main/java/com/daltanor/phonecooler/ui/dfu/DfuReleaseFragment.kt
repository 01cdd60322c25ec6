/*
 * Material alert dialog builder that takes its theme as a required argument.
 */
package com.daltanor.phonecooler.ui.dfu

import android.content.Context

import com.google.android.material.dialog.MaterialAlertDialogBuilder

class DfuReleaseFragment(context: Context, theme: Int) :
    MaterialAlertDialogBuilder(context, theme)
