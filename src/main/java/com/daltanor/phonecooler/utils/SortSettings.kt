/*
 * Orders settings entries by ascending id.
 */
package com.daltanor.phonecooler.utils

import com.daltanor.phonecooler.model.SettingsData

class SortSettings : Comparator<SettingsData> {
    override fun compare(element1: SettingsData, element2: SettingsData): Int {
        return element1.id.compareTo(element2.id)
    }
}
