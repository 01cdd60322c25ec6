/*
 * Handles the fine-location permission and location settings for the Bluetooth scan screens.
 * locationPermissionRequried requests the permission under code 20 and sets requestingPermission
 * while the dialog is pending. onRequestPermissionsResult clears the flag and hands a grant to the
 * subclass's locationPermissionGranted. locationNotEnabled sends the user to the system location
 * settings.
 */
package com.daltanor.phonecooler.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.daltanor.commonbluetooth.base.bluetooth.view.BluetoothScanView;
import com.daltanor.phonecooler.ui.base.SkinnableBaseActivity;

public abstract class BluetoothBaseActivity extends SkinnableBaseActivity implements BluetoothScanView {

    private static final int PERMISSION_LOCATION_REQUEST_CODE = 20;
    /**
     * Lets subclasses see that a permission dialog is pending; it is true from the request until
     * any result for code 20 arrives, denial included.
     */
    protected boolean requestingPermission = false;

    public void locationPermissionRequried() {
        // No request is made while the activity is finishing, because no dialog could appear.
        if (isFinishing())
            return;
        requestingPermission = true;
        try {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public abstract void locationPermissionGranted();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The flag is cleared before the grant is examined, so a denial resets it as well.
        if (requestCode == PERMISSION_LOCATION_REQUEST_CODE) {
            requestingPermission = false;
        }
        try {
            if (requestCode == PERMISSION_LOCATION_REQUEST_CODE) {
                // Android can deliver an empty grantResults when the request is interrupted;
                // indexing it then throws, and the catch lets the call fall through to super.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionGranted();
                    // A grant for code 20 is consumed here; denials and other request codes go on
                    // to the superclass.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setUpToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    @Override
    public void locationNotEnabled() {
        Toast.makeText(this, "enable location", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
