/*
 * Fragment-scoped ViewModel with no state; onCleared only calls the superclass.
 */
package com.daltanor.phonecooler.ui.device_selection

import androidx.lifecycle.ViewModel

class DeviceSelectionViewModel : ViewModel() {

    override fun onCleared() {
        super.onCleared()
    }

}
