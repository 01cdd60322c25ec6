/*
 * Brings the local audio-device store in line with a shared list of device records read through
 * SharedResourceUtil. Shared entries whose address is not stored locally are matched against the
 * supported device types by type and model, created inactive and saved. When removal is requested,
 * local devices flagged for shared storage that are absent from the shared list are then
 * disconnected and forgotten together. The method returns true on both paths.
 */
package com.daltanor.phonecooler.utils

import android.content.Context
import android.util.Log
import com.daltanor.commonbluetooth.base.model.SharedResourceUtil
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.devices.BluetoothDevice

object AudioSharedDeviceUtil {

    fun checkForSharedResource(context: Context, checkForRemoval : Boolean): Boolean {
        val sharedDeviceList = SharedResourceUtil.getList(context)
        // Reversing means the walk starts from the last shared entry; if two entries share an
        // address, the one nearer the original end is the one saved.
        sharedDeviceList.reverse()

        // Addresses added below also go into this set, so a repeated address later in the walk is
        // not created twice.
        val deviceAddressDb = HashSet<String>()  // local db
        // Built before any additions, so devices created in this call are always present here and
        // are never removed further down.
        val sharedDeviceAddressSet = HashSet<String>()
        RazerDeviceManager.getInstance().allAudioDevices.forEach {
            deviceAddressDb.add(it.address)
        }
        sharedDeviceList.forEach {
            sharedDeviceAddressSet.add(it.address)
        }

        Log.e("razershare", "current devices in db" + deviceAddressDb)
        Log.e("razershare", "shared db" + sharedDeviceAddressSet)

        RazerDeviceManager.getInstance().hasActiveEarbuds()

        for (device in sharedDeviceList) {
            if (!deviceAddressDb.contains(device.address)) {
                // device added after connect, it is not in local db
                for (supportedDevice in C.supportedDevices) {
                    // A device is created only when both product type and model id match; an entry
                    // with no matching supported device is skipped.
                    if (supportedDevice.productType == device.type
                        && supportedDevice.modelId == device.model){

                        val newlyDevice = supportedDevice.createInstance()
                        newlyDevice.address = device.address
                        newlyDevice.isActive = false
                        deviceAddressDb.add(newlyDevice.address)
                        RazerDeviceManager.getInstance().saveAudioDevice(listOf(newlyDevice))
                        }
                }
            }
        }

        // Without removal the call only adds devices.
        if (!checkForRemoval) return true
        val listToDelete: MutableList<BluetoothDevice> = ArrayList()
        RazerDeviceManager.getInstance().allAudioDevices.forEach {
            // Devices not flagged for shared storage are never removed here, even if missing from
            // the shared list.
            if (!it.saveToSharedStorage) {
                return@forEach
            }
            if (!sharedDeviceAddressSet.contains(it.address)) {
                listToDelete.add(it)
                RazerDeviceManager.getInstance().disconnect(it)
                //be forgot after disconnected
            }
        }
        // Forgetting happens once, in a batch, after all disconnects.
        if (!listToDelete.isEmpty()){
            RazerDeviceManager.getInstance().forgetDevices(listToDelete)
        }

        return true
    }
}
