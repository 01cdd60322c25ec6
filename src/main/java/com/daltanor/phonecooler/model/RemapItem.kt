/*
 * Pairs two Int ids, an image and an action name, with a mutable selection flag.
 */
package com.daltanor.phonecooler.model

data class RemapItem(
    val imageId: Int,
    val actionName: Int,
    var isSelected: Boolean = false
)
