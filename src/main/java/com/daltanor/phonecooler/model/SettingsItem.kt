/*
 * A mutable holder for a named, selectable option with an index and an untyped value.
 */
package com.daltanor.phonecooler.model

data class SettingsItem(var name: String = "", var isSelected: Boolean = false, var index: Int = 0, var value: Any? = null)
