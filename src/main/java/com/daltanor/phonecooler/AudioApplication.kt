/*
 * Holds the application-wide setup and shared state for the app: on start it initializes storage,
 * the device manager and the auth and UI libraries, then schedules a repeating battery-check alarm
 * and registers the receiver that alarm targets. It tracks whether the UI is in front by stamping
 * times on each activity resume and clearing them on save-instance-state; isAppOnForeGround reads
 * those stamps. startFirmwareUpdate runs on a single background thread. It scans over Bluetooth LE
 * until the scan callback releases a latch or a timeout passes, sleeps, then starts the Nordic DFU
 * service. The notification toggles and scheduleBatteryCheck share one PendingIntent, request code
 * 123, so each reschedule or cancel hits the same alarm.
 */
package com.daltanor.phonecooler

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.ObjectBox
import com.daltanor.phonecooler.recievers.ConnectAndNotifyBroadcaster
import com.daltanor.phonecooler.services.CheckBatteryIntentService
import com.daltanor.phonecooler.services.RazerDfuService
import com.daltanor.phonecooler.utils.C
import com.razerzone.android.auth.AuthCore
import com.razerzone.android.auth.base.BaseAuthConfig
import com.razerzone.android.ui.UiCore
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import no.nordicsemi.android.dfu.DfuServiceController
import no.nordicsemi.android.dfu.DfuServiceInitiator

class AudioApplication : Application(), LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Uses the looper of the thread that builds the application, and onBackground and onForeground
     * post and cancel disconnectAllDevices on it.
     */
    var handler:Handler = Handler()
    /**
     * Registered in onCreate for ACTION_EXECUTED, the same action the battery-check alarm
     * broadcasts.
     */
    var connectAndNotifyBroadcaster:ConnectAndNotifyBroadcaster = object:ConnectAndNotifyBroadcaster(){

    };

    companion object {
        /**
         * One thread serializes firmware updates, so a second call waits behind the first call's
         * scans and sleeps.
         */
        var dfuExecutor:Executor = Executors.newSingleThreadExecutor()
        /**
         * Set on each activity resume and zeroed by onActivitySaveInstanceState; isAppOnForeGround
         * measures from it.
         */
        var lastScreeenUpTime:Long = 0
        /**
         * Used only to debounce onActivitySaveInstanceState after a recent resume.
         */
        var lastResume:Long=0

        /**
         * Overwritten by each startFirmwareUpdate with the controller of the DFU run it just
         * started.
         */
        var dfuController:DfuServiceController?=null
        /**
         * Volatile because the DFU executor thread writes it and the scan callback thread reads
         * and clears it.
         */
        @Volatile
        var scanLatch: CountDownLatch? = null
        var scanCallback:ScanCallback=object:ScanCallback(){
            override fun onBatchScanResults(results: MutableList<ScanResult>?) {
                super.onBatchScanResults(results)
            }

            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
            }

            // The scan has no filters, so the first result from any device counts the latch down.
            // Nulling it makes later results in the same scan skip the release.
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                super.onScanResult(callbackType, result)
                Log.e("dfu","dfu scan result:"+result.device);
                if(scanLatch!=null){
                    Log.e("dfu","releasing latch:"+result.device);
                    scanLatch!!.countDown()
                    scanLatch=null
                }
            }
        }
        /**
         * Worked case: a resume 30,000 ms ago gives 30,000 < 60,000, so true. Once
         * lastScreeenUpTime is zeroed, the difference is the full epoch time, so false.
         */
        fun isAppOnForeGround():Boolean{
            Log.e("audioshare","current time:"+System.currentTimeMillis()+" las resume:"+lastScreeenUpTime);
            return (System.currentTimeMillis()-lastScreeenUpTime)<60_000;
        }
        /**
         * Keeps the bond and runs with no foreground notification. All the waiting below blocks
         * the dfuExecutor thread, not the caller.
         */
        fun startFirmwareUpdate(context: Context, mac: String, firmwareFilePath: String){
            Log.e("dfu","mac:"+mac);
            var starter: DfuServiceInitiator = DfuServiceInitiator(mac)
                .setKeepBond(true)
            starter.setForeground(false)
            starter.setDisableNotification(true);
            GlobalScope.launch(context= dfuExecutor.asCoroutineDispatcher()) {
                try {
                    Log.e("dfu","prep scan")
                    Log.e("dfu","delaying for 2sec")
                    Log.e("dfu","end delay 2sec")
                    val btAdap=BluetoothAdapter.getDefaultAdapter()
                    val bluetoothLeScanner = btAdap.bluetoothLeScanner
                    val settingsBuilder=ScanSettings.Builder()
                    settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                    settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    var build = settingsBuilder.build()
                    Log.e("dfu","before start scan")

                    // Low-latency, aggressive-match settings without a filter let any nearby
                    // advertisement release the latch quickly.
                    bluetoothLeScanner.startScan(null,build, scanCallback);
                    Log.e("dfu","scan started")
                    val latch = CountDownLatch(1)
                    scanLatch = latch
                    Log.e("dfu","latch created")
                    // Returns true only if a scan result counted down within 8000 ms.
                    var wait = latch.await(8000, TimeUnit.MILLISECONDS)
                    if(wait){
                        Log.e("dfu","scan released successfully. wiating for 3sec more")
                        // Only an exact "Razer" or "razer" manufacturer string gets the longer
                        // 5000 ms wait. Every other device waits 3000 ms.
                        if("Razer".contentEquals(Build.MANUFACTURER) || "razer".contentEquals(Build.MANUFACTURER)) {
                            Thread.sleep(5000);
                        }else{
                            Thread.sleep(3000)
                        }
                        Log.e("dfu","end wait 3sec")
                        Log.e("dfu","stopping scan")
                        bluetoothLeScanner.stopScan(scanCallback);
                        Log.e("dfu","scan stopped")
                    }else{
                        Log.e("dfu","8sec latch reached timeout!!!!!!!!!")
                        Log.e("dfu","stopping scan")
                        bluetoothLeScanner.stopScan(scanCallback);
                        Log.e("dfu","scan stopped")
                        Log.e("dfu","retrying scan")
                        bluetoothLeScanner.startScan(null,build, scanCallback);
                        Thread.sleep(5000);
                        Log.e("dfu","stopping scan")
                        bluetoothLeScanner.stopScan(scanCallback);
                        Log.e("dfu","scan stopped")
                    }
                }catch(e:Exception){
                    e.printStackTrace();
                    Log.e("dfu","error scan:"+e.message);
                }
                Log.e("dfu"," delaying 1sec")
                Thread.sleep(1000)
                Log.e("dfu"," 1sec delay ended")
                // Uses the same manufacturer test to pick an 800 ms or 500 ms prepare-data-object
                // delay.
                if("Razer".contentEquals(Build.MANUFACTURER) || "razer".contentEquals(Build.MANUFACTURER)) {
                    starter.setPrepareDataObjectDelay(800)
                }else{
                    starter.setPrepareDataObjectDelay(500)
                }
                starter.setZip(firmwareFilePath)
                dfuController = starter.start(context.applicationContext, RazerDfuService::class.java);
                println("");
            }

        }
        /**
         * Defaults to false when the key "isnotifEnabled" has never been written.
         */
        fun isNotifEnabled(context:Context):Boolean{
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isnotifEnabled",false);
        }
        /**
         * The flag is written before scheduling because scheduleBatteryCheck returns at once while
         * it is false. Scheduling assumes a battery level of 20.
         */
        fun enableNotif(context:Context){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isnotifEnabled",true).commit();
            scheduleBatteryCheck(context,20);

        }
        fun disableNotif(context:Context){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isnotifEnabled",false).commit();
            // For cancel to find the alarm, this PendingIntent must match the one
            // scheduleBatteryCheck built: same action and request code 123.
            val pendingIntent = PendingIntent.getBroadcast(context, 123, Intent(ConnectAndNotifyBroadcaster.ACTION_EXECUTED),PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE);
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
        }
        /**
         * Does nothing unless notifications are enabled. Otherwise it replaces the alarm with one
         * whose period shrinks as the last battery level falls.
         */
        fun scheduleBatteryCheck(context: Context, lastBattery:Int) {

            if(!isNotifEnabled(context)){
                Log.e("background_process","notif not enabled");
                return;
            }
            val delay=C.batteryQueryIntervalShorter
            var
                    // It computes max(1, lastBattery - 10) × 108,000 ms. At 20 that is 10 ×
                    // 108,000 = 1,080,000 ms (18 min). At 5 it is max(1, -5) = 1, giving 108,000
                    // ms. At 100 it is 9,720,000 ms.
                    interval=(max(1, (lastBattery - 10)) * 1.8 * 60 * 1000L).toLong();
            val alarmManager:AlarmManager=context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent:Intent=Intent(ConnectAndNotifyBroadcaster.ACTION_EXECUTED)
            val pendingIntent=PendingIntent.getBroadcast(context,123,intent,PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE);
            val calendar= Calendar.getInstance()
            var runtime=System.currentTimeMillis()+interval
            calendar.setTimeInMillis(runtime);

            // Cancelling first, with the shared request code and FLAG_UPDATE_CURRENT, leaves
            // exactly one pending alarm.
            alarmManager.cancel(pendingIntent)
            Log.e("background_process","next run:"+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND))
            // The first broadcast is due one interval from now, then repeats at that interval.
            // Being inexact, the system may shift delivery.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,runtime,interval,pendingIntent);
            // The service starts on every call unless the "service_started" preference is true;
            // nothing shown here sets that key.
            if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("service_started",false)){
                context.startService(Intent(context,CheckBatteryIntentService::class.java))
            }
            Log.e("background_process","setting schedule")
        }
    }
    /**
     * The battery-check call here returns early when notifications are off, so a fresh install
     * schedules nothing.
     */
    override fun onCreate() {
        super.onCreate()



        // Notification channels exist only from API 26, so older devices skip creating one.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            DfuServiceInitiator.createDfuNotificationChannel(
                getApplicationContext())
        }
        ObjectBox.init(this)
        RazerDeviceManager.createInstance(this)
        AuthCore.init(this, BaseAuthConfig.Builder().build())
        UiCore.init(this, null, null)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        Log.e("task","application on create")

        // These callbacks feed lastScreeenUpTime and lastResume, which isAppOnForeGround relies
        // on.
        registerActivityLifecycleCallbacks(this);
        scheduleBatteryCheck(this,20);


        // Registered at runtime, so the alarm's broadcast reaches this receiver only while the
        // process is alive.
        registerReceiver(connectAndNotifyBroadcaster, IntentFilter(ConnectAndNotifyBroadcaster.ACTION_EXECUTED))
    }

    /**
     * Process-level ON_STOP fires once no activity is started. Removing first keeps at most one
     * delayed run queued, due 7000 ms later.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground(){
        Log.e("chroma_process","background");
        handler.removeCallbacks(disconnectAllDevices)
        handler.postDelayed(disconnectAllDevices,7000)
    }
    /**
     * Returning within those 7000 ms cancels the pending run.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground(){
        handler.removeCallbacks(disconnectAllDevices)
        Log.e("chroma_process","foreground");
    }
    // Posted when the app goes to the background; currently does nothing.
    private val disconnectAllDevices: Runnable = object : Runnable {
        override fun run() {
        }
    }
    /**
     * The created, started, paused, stopped and destroyed callbacks only log the activity's class
     * name.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d("RazerAudioActivityLifeCycle", "onActivityCreated():" + activity.javaClass.simpleName);
    }

    override fun onActivityStarted(activity: Activity) {
        Log.d("RazerAudioActivityLifeCycle", "onActivityStarted():" + activity.javaClass.simpleName);
    }

    /**
     * Both stamps move together here; only onActivitySaveInstanceState treats them differently.
     */
    override fun onActivityResumed(activity: Activity) {
        lastScreeenUpTime=System.currentTimeMillis()
        lastResume=System.currentTimeMillis();
        Log.d("RazerAudioActivityLifeCycle", "onActivityResumed():" + activity.javaClass.simpleName);
    }

    override fun onActivityPaused(activity: Activity) {
        Log.d("RazerAudioActivityLifeCycle", "onActivityPaused():" + activity.javaClass.simpleName);
    }

    override fun onActivityStopped(activity: Activity) {
        Log.d("RazerAudioActivityLifeCycle", "onActivityStopped():" + activity.javaClass.simpleName);
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        Log.d("RazerAudioActivityLifeCycle", "onActivitySaveInstanceState():" + activity.javaClass.simpleName);
        // A save within 1000 ms of a resume counts as switching activities. A resume at t followed
        // by a save at t+400 is ignored, while a save at t+1500 marks the app as background.
        if(System.currentTimeMillis()-lastResume < 1000){
            Log.e("RazerAudioActivityLifeCycle", "onActivitySaveInstanceState():isRecentlySwitched activity ignoring this event" );
            return
        }
        lastScreeenUpTime=0
        Log.e("RazerAudioActivityLifeCycle", "is on background");
    }

    override fun onActivityDestroyed(activity: Activity) {
        Log.d("RazerAudioActivityLifeCycle", "onActivityDestroyed():" + activity.javaClass.simpleName);

    }
}
