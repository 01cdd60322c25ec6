/*
 * Holds one bottom-sheet row's title, mutable selection flag and icon resource id.
 */
package com.daltanor.phonecooler.ui.ui.bottomSheetList

data class BottomSheetListItem(
    val title : String,
    var isSelected : Boolean = false,
    var resourceIcon : Int = 0
)
