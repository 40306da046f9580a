/*
 * Android Application subclass that sets up the app's process-wide services at startup and holds
 * shared state, reached through static fields and getInstance. onCreate registers the iFlytek
 * utility, then initServices runs setup in a fixed order: config and language, database, maps,
 * location, crash reporting and push. It then copies the offline speech model files to external
 * storage before the Baidu engine reads them, and starts the location service when a saved login
 * flag is set. speak picks a synthesizer by network type, and scheduleUpload either starts the
 * status upload service or delays it by a time budget. logout stops services, clears the login
 * preferences, releases both synthesizers and exits.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import audio.AudioParams;

import db.DbManager;

import util.AppInitializer;
import util.AppUtils;
import util.LocationUtil;
import util.NetUtils;
import util.LogUtils;
import util.ToastUtils;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DriverInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.LocationInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.service.PhoneStateService;
import com.taltanix.daijia.driver.yuegeshifudaijia.service.UploadService;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Global Application
 */
public class DriverApp extends MultiDexApplication {
    public static final int defaultRequestCode = 100;
    /**
     * Request code that identifies the upload alarm's PendingIntent in scheduleUpload.
     */
    public static final int uploadRequestCode = 113;
    /**
     * Assigned in initServices, not at the top of onCreate, so getInstance returns null until
     * then. It must be set before initIflytek, which passes it as the Context.
     */
    private static DriverApp instance;
    private static final boolean DEBUG = false;
    private int status;

    private Location currentLocation; //gps 定位信息
    private BDLocation bdLocation;  //百度的地址信息

    /**
     * Folder under the external storage root where copyModelFiles writes the model files and from
     * which initBaiduTts and its English model load read them.
     */
    private static final String TTS_DIRNAME = "baiduTTS";
    // 请确保该PATH下有这个文件
    private static final String FEMALE_MODEL_FILENAME = "bd_etts_speech_female.dat";
    // 请确保该PATH下有这个文件
    private static final String MALE_MODEL_FILENAME = "bd_etts_speech_male.dat";
    // 请确保该PATH下有这个文件
    private static final String TEXT_MODEL_FILENAME = "bd_etts_text.dat";
    /**
     * The two English model names are read from the "english/" asset subfolder but written flat
     * into the same folder as the Chinese ones.
     */
    private static final String ENGLISH_FEMALE_MODEL_FILENAME = "bd_etts_speech_female_en.dat";
    private static final String ENGLISH_MALE_MODEL_FILENAME = "bd_etts_speech_male_en.dat";
    // 请确保该PATH下有这个文件
    private static final String ENGLISH_TEXT_MODEL_FILENAME = "bd_etts_text_en.dat";

    public static boolean ready = false;
    public static boolean locked = false;
    public static boolean paused = false;//是否暂停
    public static boolean orderFlag = false;
    /**
     * Set only by copyModelFiles, and only when external storage is mounted. initBaiduTts builds
     * every model path from it, so copyModelFiles has to run first.
     */
    private String mSampleDirPath;

    /**
     * Both synthesizers are created in initServices and released in logout; speak reads them and
     * skips whichever is null.
     */
    public static com.baidu.tts.client.SpeechSynthesizer baiduSynthesizer;
    public static SpeechSynthesizer iflytekSynthesizer;
    public static MediaPlayer mediaPlayer;
    /**
     * Stays -1 until setDriverNo is called; sendWidgetUpdate broadcasts whatever value it holds at
     * that moment.
     */
    public static int driverNo= -1;

    public static void setOrderFlag(boolean orderFlag) {
        DriverApp.orderFlag = orderFlag;
    }

    public static boolean getOrderFlag() {
        return orderFlag;
    }

    /**
     * The iFlytek utility is registered with the appid from resources before initServices runs, so
     * it exists when initIflytek creates the synthesizer.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate() {
        Log.e("DriverApp", "DriverApp onCreate");
        super.onCreate();
        // 设置你申请的应用appid
        String appid = getString(R.string.iflytek_id);
        SpeechUtility.createUtility(this, "appid=" + appid);

        // The Runnable is called with run() and not handed to a Thread, so initServices executes
        // synchronously on the thread running onCreate and finishes before onCreate returns.
        new Runnable() {
            @Override
            public void run() {
                initServices();
            }
        }.run();
    }

    /**
     * 初始化文件
     */
    private void copyModelFiles() {
        // When storage is not mounted, only a toast is shown: no files are copied and
        // mSampleDirPath stays unset.
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getResources().getString(R.string.can_not_yuying), Toast.LENGTH_SHORT).show();
        } else {
            // The folder path is computed once and reused on later calls.
            if (mSampleDirPath == null) {
                mSampleDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                        + TTS_DIRNAME;

                LogUtils.debug("mSampleDirPath", mSampleDirPath);
            }
            File file = new File(mSampleDirPath);
            // mkdirs is needed because FileOutputStream does not create missing parent folders.
            if (!file.exists()) {
                file.mkdirs();
            }
            // With isCover false, each file is copied only when it does not exist yet, so later
            // launches keep the copies already on disk.
            copyAssetToFile(false, FEMALE_MODEL_FILENAME, mSampleDirPath + "/"
                    + FEMALE_MODEL_FILENAME); // 离线女声模型文件
            copyAssetToFile(false, MALE_MODEL_FILENAME, mSampleDirPath
                    + "/" + MALE_MODEL_FILENAME); // 离线男声模型文件
            copyAssetToFile(false, TEXT_MODEL_FILENAME, mSampleDirPath
                    + "/" + TEXT_MODEL_FILENAME); // 离线资源文件
            copyAssetToFile(false, "english/" + ENGLISH_FEMALE_MODEL_FILENAME, mSampleDirPath
                    + "/" + ENGLISH_FEMALE_MODEL_FILENAME); // 离线英文女声模型文件
            copyAssetToFile(false, "english/" + ENGLISH_MALE_MODEL_FILENAME, mSampleDirPath
                    + "/" + ENGLISH_MALE_MODEL_FILENAME); // 离线英文男声模型文件
            copyAssetToFile(false, "english/" + ENGLISH_TEXT_MODEL_FILENAME, mSampleDirPath
                    + "/" + ENGLISH_TEXT_MODEL_FILENAME); // 离线英文资源文件

        }
    }

    /**
     * Configures the Baidu singleton for mix mode using the Chinese text model and female speech
     * model placed by copyModelFiles, then adds the English models on top.
     */
    private void initBaiduTts() {
        baiduSynthesizer = com.baidu.tts.client.SpeechSynthesizer.getInstance();
        baiduSynthesizer.setContext(this);
        baiduSynthesizer.setParam(com.baidu.tts.client.SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, mSampleDirPath
                + "/" + TEXT_MODEL_FILENAME);
        baiduSynthesizer.setParam(com.baidu.tts.client.SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, mSampleDirPath
                + "/" + FEMALE_MODEL_FILENAME);

        baiduSynthesizer.setAppId("YOUR_BAIDU_TTS_APP_ID");
        baiduSynthesizer.setApiKey("YOUR_BAIDU_TTS_API_KEY", "YOUR_BAIDU_TTS_SECRET_KEY");
        baiduSynthesizer.setParam(com.baidu.tts.client.SpeechSynthesizer.PARAM_SPEAKER, "0");
        baiduSynthesizer.setParam(com.baidu.tts.client.SpeechSynthesizer.PARAM_MIX_MODE,
                com.baidu.tts.client.SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI);
        baiduSynthesizer.setParam(com.baidu.tts.client.SpeechSynthesizer.PARAM_VOLUME, "9");
        baiduSynthesizer.setParam(com.baidu.tts.client.SpeechSynthesizer.PARAM_PITCH, "5");
        baiduSynthesizer.setParam(com.baidu.tts.client.SpeechSynthesizer.PARAM_SPEED, "6");

        baiduSynthesizer.setStereoVolume(1.0f, 1.0f);

        //音频质量
        baiduSynthesizer.setParam(com.baidu.tts.client.SpeechSynthesizer.PARAM_AUDIO_RATE,
                com.baidu.tts.client.SpeechSynthesizer.AUDIO_BITRATE_AMR_15K85);
        baiduSynthesizer.setParam(com.baidu.tts.client.SpeechSynthesizer.PARAM_AUDIO_ENCODE,
                com.baidu.tts.client.SpeechSynthesizer.AUDIO_ENCODE_AMR);

        // 授权检测接口，可依据返回值确定目前授权状态以及失败原因
        AuthInfo authInfo = baiduSynthesizer.auth(TtsMode.MIX);
        if (authInfo.isSuccess()) {
            LogUtils.debug("auth", "auth success");
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            LogUtils.debug("auth", "auth errorMsg-->" + errorMsg);
        }

        baiduSynthesizer.initTts(TtsMode.MIX);
        // Loaded after initTts, with the English text model as the first argument and the English
        // female speech model as the second.
        baiduSynthesizer.loadEnglishModel(mSampleDirPath
                + "/" + ENGLISH_TEXT_MODEL_FILENAME, mSampleDirPath
                + "/" + ENGLISH_FEMALE_MODEL_FILENAME);
        // Every callback is empty, so the only feedback speak gets is the code returned by
        // speak().
        baiduSynthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {
            @Override
            public void onSynthesizeStart(String s) {

            }

            @Override
            public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

            }

            @Override
            public void onSynthesizeFinish(String s) {

            }

            @Override
            public void onSpeechStart(String s) {

            }

            @Override
            public void onSpeechProgressChanged(String s, int i) {

            }

            @Override
            public void onSpeechFinish(String s) {

            }

            @Override
            public void onError(String s, SpeechError speechError) {

            }
        });
    }

    /**
     * Only the exact MEDIA_MOUNTED state counts, so a read-only mount is treated as unavailable.
     */
    private boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        iflytekSynthesizer.destroy();
        baiduSynthesizer.release();
    }

    private void initServices() {
        // AppConfig must be initialized first, because applyLanguageConfig and the login check
        // below read its preferences.
        AppConfig.init(getApplicationContext());
        applyLanguageConfig();
        new AppInitializer(getApplicationContext());
        DbManager.init(getApplicationContext());

        // Set here, before initIflytek, which passes instance as the Context to createSynthesizer.
        instance = this;
        SDKInitializer.initialize(getApplicationContext());
        LocationUtil.init(getApplicationContext());
        // init bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        initJPush();

        //初始化文件
        copyModelFiles();
        //初始化科大讯飞
        initIflytek();
        //初始化百度
        initBaiduTts();

        // When a saved login flag is true, location tracking restarts at process start without
        // waiting for an activity. logout and a first install leave this flag false.
        if (AppConfig.getInstance().getPrefs().getBoolean("isLogin", false)) {
            Intent intent = new Intent();
            intent.putExtra("from", "application");
            // setPackage ties the action-based intent to this app, which startService needs on
            // Android 5.0 and later, where implicit service intents are rejected.
            intent.setPackage(getPackageName());
            intent.setAction("com.taltanix.daijia.driver.yuegeshifudaijia.location.ACTION_START_LOCATION");
            startService(intent);
        }
    }

    private void initIflytek() {
        //初始化科大讯飞
        iflytekSynthesizer = SpeechSynthesizer.createSynthesizer(instance, new InitListener() {
            @Override
            public void onInit(int code) {
                Log.d("TAG", "InitListener init() code = " + code);
                if (code != 0) {
                    ToastUtils.show(instance, "初始化失败,错误码：" + code);
                }
            }
        });
        configureIflytekParams();
    }

    public void speak(String msg) {
        // Wi-Fi and 4G use iFlytek, which is configured with the cloud engine. Every other
        // network type uses Baidu in mix mode. Nothing is spoken when the chosen synthesizer is
        // null.
        if (NetUtils.getNetworkType(instance) == NetUtils.NETWORK_WIFI || NetUtils.getNetworkType(instance) == NetUtils.NETWORK_4G) {
            if (iflytekSynthesizer != null) {
                // A null listener is passed, so only the returned code, which is logged, shows
                // whether the request was accepted.
                int speechCode = iflytekSynthesizer.startSpeaking(msg,
                        null);
                Log.e("speechCode", speechCode + "");
            }
        } else {
            if (baiduSynthesizer != null) {
                int speechCode = baiduSynthesizer.speak(msg);
                Log.e("baiduSpeechCode", speechCode + "");
            }
        }
    }

    /**
     * One shared instance: every caller of getLayoutParams gets the same object.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * Returns the object stored by initServices, which is null before initServices has assigned
     * it.
     */
    public static DriverApp getInstance() {
        if (instance == null) {

        }
        return instance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc is only a request; the runtime may ignore it.
        System.gc();
    }

    /**
     * 登出 清除登陆信息
     */
    public void logout() {
        // The widget broadcast goes out first, carrying the current driverNo, which logout does
        // not reset.
        sendWidgetUpdate();

        //停止定位服务
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.taltanix.daijia.driver.yuegeshifudaijia.location.ACTION_STOP_LOCATION");
        intent.putExtra("exit", true);
        // The service is matched by action and package, and the "exit" extra is attached for it.
        stopService(intent);

        //停止耳机检测
        Intent phoneIntent = new Intent(this, PhoneStateService.class);
        phoneIntent.setPackage(getPackageName());
        phoneIntent.setAction("com.taltanix.daijia.driver.yuegeshifudaijia.ACTION_STOP_HEAD_PHONE");
        // Uses startService rather than stopService, so PhoneStateService receives the stop action
        // as a command.
        startService(phoneIntent);

        //关闭连接
        Intent connectIntent = new Intent();
        connectIntent.setPackage(getPackageName());
        connectIntent.setAction("com.taltanix.daijia.driver.yuegeshifudaijia.service.ACTION_STOP_CONNECT");
        stopService(connectIntent);

        SharedPreferences.Editor editor = AppConfig.getInstance().getPrefs()
                .edit();
        editor.putBoolean("exit_flag", true);
        editor.putBoolean("isLogin", false);
        editor.putBoolean("bindDevice", false);
        // 0L matches the default that getDriverId returns when no id is stored.
        editor.putLong("driverID", 0L);
        // apply updates the in-memory preferences immediately and writes to disk asynchronously.
        editor.apply();

        LocationInfo.deleteAll();

        if (iflytekSynthesizer != null) {
            // 退出时释放连接
            iflytekSynthesizer.stopSpeaking();
            iflytekSynthesizer.destroy();
        }

        if (baiduSynthesizer != null) {
            baiduSynthesizer.stop();
            baiduSynthesizer.release();
        }

        // The database is closed before the activities are finished and the app exits, so no code
        // after this line may touch DbManager.
        DbManager.getInstance().getDatabase().close();
        ActivityStack.getInstance().exitApp(instance);

        AppUtils.exit(this);
    }

    /**
     * 解绑设备
     */
    public void unbindDevice() {
        // Unlike logout, this leaves isLogin, driverID and the running services untouched. If
        // isLogin is still true, the next process start relaunches location from initServices.
        SharedPreferences.Editor editor = AppConfig.getInstance().getPrefs()
                .edit();
        editor.putBoolean("bindDevice", false);
        editor.apply();
        ActivityStack.getInstance().exitApp(instance);

        AppUtils.exit(this);
    }

    /**
     * 司机是否有动态的分派订单
     *
     * @return 当动态订单不为空时返回 true
     */
    public boolean hasDynamicOrders() {
        // Loads every stored dynamic order just to count them. scheduleUpload uses the result to
        // pick a 10 s or 30 s budget.
        return DynamicOrder.findAll().size() != 0;
    }

    public void startLocationService() {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        // Uses the same start action that initServices sends after a saved login.
        intent.setAction("com.taltanix.daijia.driver.yuegeshifudaijia.location.ACTION_START_LOCATION");
        startService(intent);
    }


    public void stopAnalogLocation() {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.taltanix.daijia.driver.yuegeshifudaijia.location.ACTION_STOP_Analog_LOCATION");
        // Sent through startService, so the location service receives the stop action as a
        // command.
        startService(intent);

    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void setBdLocation(BDLocation bdLocation) {
        this.bdLocation = bdLocation;
    }

    /**
     * 设置街道地址
     *
     * @param address
     */
    public void setStreetAddress(String address) {
        // Does nothing until a BDLocation exists. It replaces the whole Address with one that
        // holds only the street, so any other address parts are dropped.
        if (bdLocation != null) {
            Address addr = new Address.Builder()
                    .street(address)
                    .build();
            bdLocation.setAddr(addr);
        }
    }

    public BDLocation getBdLocation() {
        // When nothing is cached, it builds and caches a BDLocation from this driver's stored
        // LocationInfo, or one with street "未知" and default coordinates if no row exists. A
        // row-based location gets no street, so the next call takes the lastAddr branch below.
        if (bdLocation == null) {
            LocationInfo locationInfo = LocationInfo.findOneByDriverId(getInstance()
                    .getDriverId());
            bdLocation = new BDLocation();
            if (locationInfo == null) {

                Address addr = new Address.Builder()
                        .street("未知")
                        .build();
                bdLocation.setAddr(addr);
            }
            if (locationInfo != null) {
                bdLocation.setLatitude(locationInfo.latitude);
                bdLocation.setLongitude(locationInfo.longitude);
                bdLocation.setDirection(locationInfo.direction);
                bdLocation.setRadius(locationInfo.radius);
            }

        } else if (bdLocation.getStreet() == null
                || bdLocation.getStreet().equals("未知")) {
            // Reached when the cached street is null or "未知". The last saved address is used, and
            // "未知" remains if none was saved.
            String address = AppConfig.getInstance().getPrefs()
                    .getString("lastAddr", "未知");
            setStreetAddress(address);
        }
        return bdLocation;
    }

    public long getDriverId() {
        // Reads the preferences file named by getSpName and returns 0 when no id is stored, as
        // after logout.
        return getSharedPreferences(
                AppConfig.getInstance().getSpName(), Context.MODE_PRIVATE)
                .getLong("driverID", 0L);
    }

    /**
     * get the current login driver info,if no info,logout
     */
    public DriverInfo getDriverInfo() {
        DriverInfo driverInfo = DriverInfo.findByID(getDriverId());
        // A missing driver row triggers logout, which ends the app, but the caller still receives
        // null.
        if (driverInfo == null) {
            logout();
        }
        return driverInfo;
    }

    public void scheduleUpload() {
        // pass is the time in ms since the last upload start stamped in AppConfig.lastSyncTime.
        long pass = System.currentTimeMillis() - AppConfig.lastSyncTime;
        Intent locIntent = new Intent();
        locIntent.setAction("com.taltanix.daijia.driver.yuegeshifudaijia.ACTION_UPLOAD_DRIVER_STATUS");
        locIntent.setPackage(getPackageName());
        locIntent.setClass(this, UploadService.class);

        // The budget is 10 s while dynamic orders exist, otherwise 30 s.
        long budget = hasDynamicOrders() ? 10000L
                : 30000L;
        if (pass < budget) {
            // 设置定时启动
            PendingIntent pendingIntent = PendingIntent.getService(this,
                    uploadRequestCode, locIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The alarm fires budget - pass from now. With dynamic orders and a sync 4000 ms ago,
            // that is 10000 - 4000 = 6000. The fixed request code and FLAG_UPDATE_CURRENT reuse one
            // PendingIntent, so a later call replaces the alarm set by an earlier one.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + budget - pass, pendingIntent);
        } else {
            // Reached once the budget has elapsed, for example pass 35000 with no orders and a
            // budget of 30000. lastSyncTime is stamped before the service starts, so the next call
            // measures from now.
            AppConfig.lastSyncTime = System.currentTimeMillis();
            startService(locIntent);
        }
    }

    private void initJPush() {
        //推送服务初始化
        JPushInterface.setDebugMode(false);
        JPushInterface.init(getApplicationContext());
    }

    /**
     * Streams an asset to dest in 1 KB chunks when isCover is true or dest does not exist yet. The
     * loop stops when read returns -1, and a read of 0 bytes writes nothing.
     */
    private void copyAssetToFile(boolean isCover, String source,
                                 String dest) {
        File file = new File(dest);
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = getResources().getAssets().open(source);
                fos = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int size = 0;
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Deletes the partial output so the existence check on the next launch copies the
                // asset again.
                file.delete();
            } finally {
                // Output and input are closed in separate try blocks, so a failure closing one
                // does not skip the other.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 音频参数类
     *
     * @return
     */
    public AudioParams createAudioParams() {
        // A new object is returned on each call, with a 16000 Hz sample rate and 16-bit PCM.
        AudioParams params = new AudioParams();
        params.sampleRate = 16000;
        params.channelConfig = 4;
        params.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        return params;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the user's chosen locale, because a system configuration change carries the
        // system locale.
        applyLanguageConfig();
    }

    /**
     * 系统配置语言
     */
    private void applyLanguageConfig() {
        SharedPreferences preferences = AppConfig.getInstance().getPrefs();
        // 1 is the default and follows the system. Any value other than 1 to 3 leaves the locale
        // unchanged.
        int language = preferences.getInt("user_choice_language", 1);
        Configuration config = getResources().getConfiguration();
        switch (language) {
            case 1: // 跟随系统
                config.locale = Locale.getDefault();
                break;
            case 2: // 简中
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 3: // 繁中
                config.locale = Locale.TAIWAN;
                break;
        }
        // Updates the base context's resources, the same resources that getString reads.
        getBaseContext().getResources().updateConfiguration(config, null);
    }

    /**
     * 参数设置
     */
    private void configureIflytekParams() {
        // 清空参数
        iflytekSynthesizer.setParameter("params", null);
        // 设置参数
        iflytekSynthesizer.setParameter("params", null);

        // The cloud engine needs a network connection, which is why speak only chooses this
        // synthesizer on Wi-Fi or 4G.
        iflytekSynthesizer.setParameter("engine_type", "cloud");
        // 设置在线合成发音人
        iflytekSynthesizer.setParameter("voice_name", "xiaoyan");
        // 设置合成语速
        iflytekSynthesizer.setParameter("speed", "60");
        // 设置合成音调
        iflytekSynthesizer.setParameter("pitch", "50");
        // 设置合成音量
        iflytekSynthesizer.setParameter("volume", "100");
        // 设置播放器音频流类型
        iflytekSynthesizer.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        iflytekSynthesizer.setParameter("request_audio_focus", "true");

        // 设置音频保存路径，保存音频格式为wav
        iflytekSynthesizer.setParameter("audio_format", "wav");
        iflytekSynthesizer.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.wav");
    }

    public void sendWidgetUpdate() {
        // The action has no package, so any receiver registered for it gets the broadcast with
        // driverNo attached.
        Intent intent = new Intent();
        intent.setAction("com.taltanix.daijia.driver.yuegeshifudaijia.appWidgetUpdate");
        intent.putExtra("driverNo",driverNo);
        sendBroadcast(intent);
    }

    public static void setDriverNo(int driverNo) {
        // The value is static and shared; sendWidgetUpdate and logout broadcast it.
        DriverApp.driverNo = driverNo;
    }
}
