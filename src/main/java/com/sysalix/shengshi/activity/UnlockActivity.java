/*
 * Runs the unlock screen for one device. It first asks the server over HTTP GET to unlock. If that
 * fails and biz_type is "1", it falls back to a Bluetooth connection through the BLE client and
 * turns the device's acc on. A progress bar advances alongside, driven by two Handler runnables
 * that share the counter i. Passing 100 opens IsUsingNewActivity, while the failure paths return
 * to MainActivity1 with fromwhere set to biz_type. onCreate builds the BLE client before
 * initUnlock runs, because both the fallback and the adapter-state callback use it.
 */
package com.sysalix.shengshi.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.cyvivan.sdk.XiaoanBleApiClient;
import com.cyvivan.sdk.ble.model.Response;
import com.cyvivan.sdk.ble.scanner.ScanResult;
import com.cyvivan.sdk.listeners.BleCallback;
import com.cyvivan.sdk.listeners.BleStateChangeListener;
import com.cyvivan.sdk.listeners.ScanResultCallback;

import org.json.JSONObject;

public class UnlockActivity extends BaseActivity implements BleStateChangeListener, ScanResultCallback {
    /**
     * device_id comes from the launching intent's "deviceid" extra and is also the IMEI passed to
     * connectToIMEI; user_token and ad_code are read from SpUtil preferences.
     */
    private String device_id,user_token,ad_code;
    private TitleView titleView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Progress counter shared by runnable and runnable1. Both increment the same value, so when
     * one takes over from the other the bar continues from where it stopped instead of restarting.
     */
    int i = 0;
    /**
     * Set to true only in onDeviceReady; checkconnect reads it 9 seconds after a connect attempt
     * to decide whether to give up.
     */
    private boolean isconnect;
    private XiaoanBleApiClient apiClient;
    private String[] permissionGroup = new String[]{ Manifest.permission.BLUETOOTH};
    private String biz_type;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlocket);
        biz_type = SpUtil.getString(UnlockActivity.this,"biz_type");
        device_id = getIntent().getStringExtra("deviceid");
        user_token = SpUtil.getString(getApplicationContext(),"token");
        ad_code = SpUtil.getString(getApplicationContext(),"ad_code");
        XiaoanBleApiClient.Builder builder = new XiaoanBleApiClient.Builder(this);
        builder.setBleStateChangeListener(this);
        builder.setScanResultCallback(this);
        // The client reports adapter-state changes and scan results back to this activity through
        // the two listener interfaces it implements.
        apiClient = builder.build();
        initTitleView();
        initView();
        initUnlock();
    }

    /**
     * 蓝牙开锁
     * **/
    private void UnlockbyBLE() {
        ChikcBlue();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.unlock_progress);
        textView = (TextView) findViewById(R.id.unlock_progress_text);
    }

    /**
     * 网络开锁
     */
    private  void initUnlock(){
        // When the "biz_type" preference is absent, the "isele" preference supplies the value
        // instead.
        if(biz_type==null||biz_type.isEmpty()){
            biz_type = SpUtil.getString(UnlockActivity.this,"isele");
        }
        Log.e("访问参数",biz_type+","+device_id+","+ad_code+",");
        // Starts the fast animation right away so the bar climbs to 80% while the request is in
        // flight.
        handler.postDelayed(runnable,10);
        ViseHttp.GET("device/useingDevice")
                .addParam("token",user_token)
                .addParam("biz_type",biz_type)
                .addParam("deviceid",device_id)
                .addParam("ad_code",ad_code)
                .tag("unlock")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data){
                        Log.e("开锁",data);
                        int code = 0;
                        try {
                            // A code of 0 means the server unlocked the device and the bar is
                            // finished by runnable1. Any other code counts as a failure. A body
                            // that cannot be parsed as JSON with code and msg throws, and the
                            // catch below gives up the unlock.
                            code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            Toast.makeText(UnlockActivity.this,msg,Toast.LENGTH_LONG).show();

                            if(code==0){

                                // The short delay lets runnable1 continue from whatever value
                                // runnable has already pushed i to.
                                handler.postDelayed(runnable1,100);
                            }else {
                                //网络开锁失败
                                if(biz_type.equals("1")){
                                    //开启蓝牙开锁
                                    UnlockbyBLE();
                                }else {
                                    // For non-"1" business types there is no Bluetooth fallback,
                                    // so the user is sent back to the main screen.
                                    unlockFailed();
                                }
                            }
                        } catch (Exception e) {
                            // An unreadable reply goes back to the main screen, as a refused
                            // unlock does.
                            unlockFailed();
                        }

                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // On a transport failure only the "1" type retries over Bluetooth; other
                        // types go back to the main screen, as a refused unlock does.
                        if(biz_type.equals("1")){
                            //开启蓝牙开锁
                            UnlockbyBLE();
                        }else {
                            unlockFailed();
                        }
                    }
                });
    }

    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.unlock_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        // The back button is hidden, so its click listener only takes effect if the button is made
        // visible elsewhere.
        titleView.setLeftBtnVisibility(false);
        titleView.setTitleText("开锁中");
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setRightBtnVisibility(false);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
    }
    @Override
    public void onConnect(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onDisConnect(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onDeviceReady(BluetoothDevice bluetoothDevice) {
        // Marks the connection as established so the pending checkconnect timeout does not abort
        // the unlock.
        isconnect = true;
        // Reposting runnable only advances the bar when i is still at 80 or below; otherwise it
        // increments once and stops.
        handler.postDelayed(runnable,10);
        // The response is handled through runOnUiThread because the callback touches views and
        // starts activities.
        apiClient.setAcc(true, new BleCallback() {
            @Override
            public void onResponse(final Response response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("acc : ", response.toString());
                        // Response code 0 finishes the progress and moves on; any other code
                        // returns to MainActivity1. The toast shows response.status in either
                        // case.
                        if(response.code==0){
                            handler.postDelayed(runnable1,100);
                        }else{
                            startActivity(new Intent(UnlockActivity.this,MainActivity1.class).putExtra("fromwhere",biz_type));
                            finish();
                        }
                        Toast.makeText(UnlockActivity.this,"开锁:"+response.status,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onReadRemoteRssi(int i) {

    }

    @Override
    public void onError(BluetoothDevice bluetoothDevice, String s, int i) {
        Log.e("蓝牙错误",s);
    }

    @Override
    public void onBleAdapterStateChanged(int i) {
        // Any adapter state change triggers a connect attempt to device_id 500 ms later, for
        // example after the user accepts the enable dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(apiClient!=null){
                    apiClient.connectToIMEI(device_id);
                }
            }
        },500);
    }

    @Override
    public void onResult(ScanResult scanResult) {
        Log.e("扫描结果",scanResult.toString());
    }
    Handler handler = new Handler();
    Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            i++;
            // When i first exceeds 100, the next screen is opened. Example: if runnable stopped at
            // i = 81, this runnable shows 82% through 100% at 100 ms steps, then opens
            // IsUsingNewActivity on the tick where i becomes 101.
            if(i>100){
                handler.removeCallbacks(this);
                startActivity(new Intent(UnlockActivity.this,IsUsingNewActivity.class).putExtra("biz_type",biz_type));
                finish();
                textView.setText("开锁完成");
            }else {
                progressBar.setProgress(i);
                textView.setText("开锁中"+i+"%");
                handler.postDelayed(this,100);
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            i++;
            // Caps this animation at 80%. It stops on the tick where i becomes 81, leaving the
            // last 20% for runnable1.
            if(i>80){
                handler.removeCallbacks(this);
            }else {
                progressBar.setProgress(i);
                textView.setText("开锁中"+i+"%");
                handler.postDelayed(this,30);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress, the timeout and the reply must not open a screen after this one is gone.
        handler.removeCallbacksAndMessages(null);
        ViseHttp.cancelTag("unlock");
        if(apiClient!=null){
            // Disconnects before releasing the client, so the BLE link is dropped when the screen
            // goes away.
            apiClient.disConnect();
            apiClient.onDestroy();
        }
    }

    /**
     * Bluetooth fallback entry. If the adapter is on, it starts the 9 s timeout and connects
     * immediately. If it is off, it asks the user, enables it, and connects 500 ms later. Without
     * an adapter it only shows a toast.
     */
    public void ChikcBlue(){
        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
        if (blueadapter != null) {// 判定是否支持蓝牙
            if (blueadapter.isEnabled()) {
                //已打开
                checkconnect();
                if(apiClient!=null){
                    apiClient.connectToIMEI(device_id);
                }
                Toast tst = Toast.makeText(this, "蓝牙已经打开", Toast.LENGTH_SHORT);
                tst.show();
            } else {
                new AlertDialog.Builder(this).setTitle("蓝牙功能尚未打开，是否打开蓝牙")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // BluetoothAdapter.enable() only starts switching the
                                        // adapter on, so the connect call and the timeout are
                                        // delayed by 500 ms.
                                        if (turnOnBluetooth()) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(apiClient!=null){
                                                        apiClient.connectToIMEI(device_id);
                                                    }
                                                    checkconnect();
                                                }
                                            },500);
                                            Toast tst = Toast.makeText(UnlockActivity.this, "打开蓝牙成功", Toast.LENGTH_SHORT);
                                            tst.show();

                                        } else {
                                            Toast tst = Toast.makeText(UnlockActivity.this, "打开蓝牙失败！！", Toast.LENGTH_SHORT);
                                            tst.show();
                                        }
                                    }
                                }
                        )
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                })

                        .show();

            }
        } else {
            Toast tst = Toast.makeText(this, "该设备不支持蓝牙或没有蓝牙模块", Toast.LENGTH_SHORT);
            tst.show();
        }
    }
    /**
     * The unlock failed: the user is sent back to the main screen and told so.
     */
    private void unlockFailed() {
        startActivity(new Intent(UnlockActivity.this,MainActivity1.class).putExtra("fromwhere",biz_type));
        finish();
        Toast.makeText(UnlockActivity.this,"开锁失败",Toast.LENGTH_SHORT).show();
    }

    /**
     * Schedules a single check 9000 ms later. If onDeviceReady has not run by then, the unlock is
     * treated as failed and the user returns to MainActivity1.
     */
    private void checkconnect() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isconnect){
                    unlockFailed();

                }
            }
        },9000);
    }

    /**
     * 打开蓝牙
     *
     * @return true 打开成功
     */
    public static boolean turnOnBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returns false when the device has no Bluetooth adapter.
        return bluetoothAdapter != null ? bluetoothAdapter.enable() : false;
    }
}
