/*
 * Hosts the Cocos2d-x game as an Android activity and links its Lua scripts to a login and payment
 * SDK, an analytics agent and device queries. Lua calls the static methods with an integer
 * function handle. Each method does its work, then posts a runnable to the GL thread that calls
 * that Lua function once with a string reply and releases it. Every static entry point reaches the
 * activity through s_instance, so onCreate must run first. Purchases flow from buy through
 * xiaomi_buy to the SDK pay callback and end in buyed; login results sit in instance fields that
 * the purchase path reads.
 */
package com.velmeza.lasthero;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.game.UMGameAgent;
import com.zqhy.sdk.callback.ExitCallBack;
import com.zqhy.sdk.callback.InitCallBack;
import com.zqhy.sdk.callback.LocalExitCallBack;
import com.zqhy.sdk.callback.LoginCallBack;
import com.zqhy.sdk.callback.PayCallBack;
import com.zqhy.sdk.callback.ReLoginCallBack;
import com.zqhy.sdk.model.PayParams;
import com.zqhy.sdk.platform.LehihiGameSDKApi;
import com.zqhy.sdk.ui.FloatWindowManager;

import java.net.URL;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single activity instance; its public static methods are the entry points Lua reaches through
 * Cocos2dxLuaJavaBridge.
 */
public class Lasthero extends Cocos2dxActivity {
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
    /**
     * Set in onCreate and read by every static bridge method and SDK callback; any of them called
     * before onCreate would dereference null.
     */
    public static Lasthero s_instance;

    /**
     * Initial value until onCreate replaces it with the UUID from getDeviceUuid; getUUID, isLogin
     * and getLocalIpAddress all return this field.
     */
    static String deviceId = "0.0.0.0";

    URL url_Get;

	static {
		// Loads the native library when the class is initialised, before onCreate, so native calls
		// made by the Cocos2d-x base activity can resolve.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Assigned first, because init's callbacks and any early Lua call reach the activity
        // through s_instance.
        s_instance = this;
        // Needs a live context for the telephony and settings lookups, so it can only run after
        // super.onCreate.
        deviceId = getDeviceUuid();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		UMGameAgent.setDebugMode(false);
		// Initialised here, before onResume and onPause forward lifecycle events to the analytics
		// agent.
		UMGameAgent.init(this);

		LehihiGameSDKApi.getInstance().setLogger(true);
		LehihiGameSDKApi.getInstance().setFloatWindowLogger(true);

        // Starts SDK initialisation at once; no View is involved, hence null.
        init(null);
    }

    public void init(View view) {
        Log.e("debugTAG","1----------0");

        int pid = 0;
        String strAppkey = "YOUR_APP_KEY";


        // Initialisation is asynchronous. Only the success callback registers reLoginCallBack, so
        // after a failure or a no-network result, SDK re-login requests are never forwarded to
        // login.
        LehihiGameSDKApi.getInstance().init(s_instance, pid, strAppkey, new InitCallBack() {
                    @Override
                    public void onInitSuccess() {
                        Toast.makeText(s_instance, "初始化成功",
                                Toast.LENGTH_SHORT).show();
                        // reLoginCallBack is an instance field initialised at construction, so it
                        // is already non-null here.
                        LehihiGameSDKApi.getInstance().registerReLoginCallBack(reLoginCallBack);
                    }

                    @Override
                    public void onInitFailure(String message) {
                        Toast.makeText(s_instance, "初始化失败\n" + "失败原因：" + message,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNoNetWork() {
                        Toast.makeText(s_instance, "没有网络",
                                Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    public void login(View view) {
        // On success the uid, name and token are stored for xiaomi_buy. Failure and cancel leave
        // earlier values untouched.
        LehihiGameSDKApi.getInstance().login(this, new LoginCallBack() {
					@Override
					public void onLoginSuccess(String uid, String username,
							String token) {

                        strUid=uid;
                        strUsername=username;
                        strToken=token;
					}

					@Override
					public void onLoginFailure(String message) {
					}

					@Override
					public void onLoginCancel() {
					}

                    @Override
                    public void onNoNetWork() {
                        Toast.makeText(s_instance, "没有网络",
                                Toast.LENGTH_SHORT).show();
                    }
                }
		);

    }

    /**
     * Replies once with the fixed version string in the code; the stored luaCallbackFunc_Ver is
     * not used for the reply, which uses the captured luaFunc.
     */
    public  static void getVer(final int luaFunc) {
        s_instance.luaCallbackFunc_Ver = luaFunc;
        s_instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Lua functions are called on the GL thread, and each handle is released right
                // after its single call, so Lua must pass a fresh function for every request.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "1.0.2");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
            }

        });
    }

    /**
     * Handle of the Lua function awaiting the current purchase result. buy sets it and buyed reads
     * it only when its runnable runs, so only one purchase should be pending at a time.
     */
    int luaCallbackFunction = 0;

    int luaCallbackFunc_Login = 0;

    int luaCallbackFunc_Conn = 0;

    int luaCallbackFunc_Ver = 0;
    /**
     * Answers "1" when isConnectingToInternet finds an available active network and "0" otherwise;
     * the check runs on the caller's thread and only the reply moves to the GL thread.
     */
    public static void isNetworkConn(final int luaFunc) {
        s_instance.luaCallbackFunc_Conn = luaFunc;
        if(isConnectingToInternet(s_instance))
        {
            s_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "1");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                }

            });
        }else
        {
            s_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "0");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                }

            });
        }
    }

    /**
     * True only when the connectivity service exists, an active network is reported and it is
     * available; a null service or no active network gives false.
     */
    public static boolean isConnectingToInternet(Context context){
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null)
                if (info.isAvailable())
                {
                    return true;
                }
        }
        return false;
    }


    /**
     * Replies with JSON holding a channel number and the device UUID, e.g.
     * {"channel":47,"returnvalue":"<uuid>"} when online, or channel -1 offline. The SDK login
     * state in strUsername is not consulted.
     */
    public static void isLogin(final int luaFunc) {
        s_instance.luaCallbackFunc_Login = luaFunc;
        if(isConnectingToInternet(s_instance)) {
            s_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("channel", 47);
                        ret.put("returnvalue",deviceId);
                        System.out.println(ret);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, ret.toString());
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        }else
        {
            s_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("channel", -1);
                        ret.put("returnvalue",deviceId);
                        System.out.println(ret);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, ret.toString());
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    public static void getUUID(final int luaFunc) {
        s_instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, deviceId);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
            }

        });
    }

    /**
     * Sends whole seconds from System.nanoTime, which counts from an arbitrary origin rather than
     * wall-clock time, so only differences between replies mean anything. E.g. 5,250,000,000 ns
     * becomes "5", since integer division drops the fraction.
     */
    public static void getTime(final int luaFunc) {
        s_instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String time = ""+System.nanoTime()/1000000000;
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, time);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
            }
        });
    }


    String userid = "";//用户ID
    int unitPrice =60;//价格
    String payName ="";
    int uuid = 0 ;
    String paycode = "";
    int typeGood = 0;
    String billno = "";
    Boolean isLogin = false;
    int ischaoshi = 0;

    /**
     * Records the Lua handle and the uid later sent as role id, then moves to the UI thread for
     * the SDK payment screen and toasts. Offline requests are answered "0" at once without
     * contacting the SDK.
     */
    public static void buy(final int goodType,final int luaFunc,int uid) {
        s_instance.luaCallbackFunction = luaFunc;
        s_instance.typeGood = goodType;
        s_instance.billno = "";
        s_instance.uuid = uid;
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                    if(isConnectingToInternet(s_instance))
                    {
                        s_instance.xiaomi_buy(goodType);
                    } else {
                        s_instance.buyed(false);
                    }
                }
        });
    }


    public void xiaomi_buy(int typenum){

        // Until a login succeeds the name is still the empty string it started with, so the
        // purchase is answered "0", a toast asks for login and the login screen opens; the
        // purchase is not retried afterwards.
        if(strUsername=="")
        {
            Toast.makeText(s_instance, "请先登录再购买!",
                       Toast.LENGTH_SHORT).show();
            s_instance.buyed(false);

            login(null);
            return;

        }


        // Maps the product type to a display name, an internal name and an amount, e.g. type 2
        // gives amount 128. Types with no branch, such as 9, keep the values from the previous
        // purchase, or the initial price 60 and empty names.
        if(typenum==1){
            paycode = "3000000金币";
            payName = "3000000coin";
            unitPrice = 25;
        } else if (typenum==2){
            paycode = "19200000金币";
            payName = "19200000coin";
            unitPrice = 128;
        } else if (typenum==3){
            paycode = "65600000金币";
            payName = "65600000coin";
            unitPrice = 328;
        }else if (typenum==4){
            paycode = "500钻石";
            payName = "500diamond";
            unitPrice = 25;
        } else if (typenum==5){
            paycode = "3840钻石";
            payName = "3840diamond";
            unitPrice = 128;
        } else if (typenum==6){
            paycode = "13120钻石";
            payName = "13120diamond";
            unitPrice = 328;
        } else if (typenum==7){
            paycode = "普通钻石卡";
            payName = "putong";
            unitPrice = 30;
        } else if (typenum==8){
            paycode = "至尊钻石卡";
            payName = "zhizun";
            unitPrice = 98;
        } else if (typenum==10){
            paycode = "首充礼包";
            payName = "shouchong";
            unitPrice = 6;
        } else if (typenum==11){
            paycode = "畅玩礼包";
            payName = "changwan";
            unitPrice = 8;
        } else if (typenum==12){
            paycode = "豪华签到";
            payName = "haohua";
            unitPrice = 18;
        } else if (typenum==13){
            paycode = "神装礼包";
            payName = "shenzhuang";
            unitPrice = 18;
        } else if (typenum==14){
            paycode = "普通半价礼包";
            payName = "banjia";
            unitPrice = 6;
        } else if (typenum==15){
            paycode = "会员半价礼包";
            payName = "putonghuiyan";
            unitPrice = 18;
        } else if (typenum==16){
            paycode = "超级会员半价礼包";
            payName = "chaojihuiyuan";
            unitPrice = 68;
        }  else if (typenum==17){
            paycode = "普通会员基金礼包";
            payName = "putongjijin";
            unitPrice = 68;
        } else if (typenum==18){
            paycode = "超级会员基金礼包";
            payName = "chaojijijin";
            unitPrice = 328;
        } else if (typenum==19){
            paycode = "中秋节礼包";
            payName = "shuang11jie";
            unitPrice = 68;
        }

        // Only username, token and amount come from state. Server id, role name and server name
        // are fixed, and role id is the uid given to buy as text, e.g. 1234 becomes "1234".
        PayParams payParams = new PayParams();
        payParams.extendsinfo = "1";
        payParams.username=strUsername;
        payParams.token=strToken;
        payParams.serverid="1";
        payParams.amount=unitPrice;

        payParams.role_id=""+s_instance.uuid;
        payParams.role_name="test_role";
        payParams.product_name=paycode;
        payParams.servername="LeHiHi_Youju";

        // Each of the four SDK outcomes calls buyed exactly once, so the Lua handle is answered
        // and released once per purchase that reaches the SDK.
        LehihiGameSDKApi.getInstance().pay(this, payParams, new PayCallBack() {
                    @Override
                    public void onPaySuccess(String message) {
                        s_instance.buyed(true);
                    }

                    @Override
                    public void onPayFailure(String message) {
                        Toast.makeText(s_instance, "购买失败!", Toast.LENGTH_SHORT).show();
                        s_instance.buyed(false);
                    }

                    @Override
                    public void onPayCancel() {
                        Toast.makeText(s_instance, "取消购买!",
                                Toast.LENGTH_SHORT).show();
                        s_instance.buyed(false);
                    }

                    @Override
                    public void onNoNetWork() {
                        Toast.makeText(s_instance, "没有网络",
                                Toast.LENGTH_SHORT).show();
                        s_instance.buyed(false);
                    }
                }
        );
    }

    /**
     * Replies "1" for success and "0" otherwise to the handle saved by buy, then releases it.
     */
    public void buyed(boolean chenggong){
        if(chenggong){
            s_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunction, "1");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunction);
                }
            });
        } else {
            s_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunction, "0");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunction);
                }
            });
        }
    }


    /**
     * tNum picks the analytics event: 0 starts the level, 1 finishes it, and any other value, e.g.
     * 2 or -1, records a failure.
     */
    public static void statisticLevel(final String level,final int tNum) {
        // Gets the activity through the Cocos2d-x static context instead of s_instance; the cast
        // requires that context to be this class.
        Lasthero activity = (Lasthero) Lasthero.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tNum == 0) {
                    UMGameAgent.startLevel(level);
                } else if (tNum == 1) {
                    UMGameAgent.finishLevel(level);
                } else {
                    UMGameAgent.failLevel(level);
                }
            }
        });
    }


    public static void moregame() {
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Records one use of the named item at the given price.
     */
    public static void useNum(final String name ,final int price) {
        Lasthero activity = (Lasthero) Lasthero.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.use(name, 1, price);
            }
        });
    }

    /**
     * Passes the given level to analytics as the player level.
     */
    public static void townLevel(final int townLevel) {
        Lasthero activity = (Lasthero) Lasthero.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.setPlayerLevel(townLevel);
            }
        });
    }

    /**
     * Builds an identifier from three device values. Concatenating with "" turns a null result
     * into the text "null", so hashCode never sees null. The Android ID hash forms the high 64
     * bits; the device ID hash shifted left 32 bits and OR-ed with the SIM serial hash forms the
     * low 64 bits.
     */
    public String getDeviceUuid() {

        final TelephonyManager tm = (TelephonyManager) getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();

        androidId = ""
                + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    /**
     * Returns the device UUID string, or the initial value before onCreate; no network address is
     * looked up.
     */
    public static String getLocalIpAddress() {
        return deviceId;
    }

    /**
     * Notifies analytics ahead of the process being killed; reached from the local exit dialog.
     */
    public void onKill() {
        UMGameAgent.onKillProcess(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UMGameAgent.onResume(this);
        // Shown on every resume and hidden in onStop, so the SDK floating window is visible only
        // while the game is in the foreground; onDestroy frees it.
        FloatWindowManager.getInstance(getApplicationContext()).showFloat();

    }

    @Override
    protected void onStop() {
        super.onStop();
        FloatWindowManager.getInstance(getApplicationContext()).hideFloat();
    }

    @Override
    public void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
        // Zero resource ids turn off the transition animation as the activity leaves the screen.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FloatWindowManager.getInstance(getApplicationContext()).destroyFloat();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //注册回调
    ReLoginCallBack reLoginCallBack = new ReLoginCallBack() {

        // Registered in init after SDK init succeeds; when the SDK asks for a new login, the login
        // screen opens again and a success overwrites the stored name and token.
        @Override
        public void onReLogin() {
            Log.e("RELOGIN","RELOGIN");
            login(null);
        }
    };

    /**
     * Creates the SDK floating window, then shows it.
     */
    public void floatButton(View view) {
        FloatWindowManager.getInstance(getApplicationContext()).createFloat();
        FloatWindowManager.getInstance(getApplicationContext()).showFloat();

    }

    /**
     * Written by login on success and read by xiaomi_buy; all three stay empty until the first
     * successful login.
     */
    String strUsername = "",strToken = "",strUid = "";

    /**
     * Maps the SIM operator code to a small number: 1 for the first three codes listed, 2 and 3
     * for the next two, and 0 for any other code or when none is reported. E.g. "46001" gives 2.
     */
    public int GetOperator(String strImsi) {
        int iOperator = 0;
        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager.getSimOperator();

        if(operator!=null){
            if(operator.equals("46000") || operator.equals("46002") || operator.equals("46007")){
                iOperator=1;
            }
            else if(operator.equals("46001")){
                iOperator=2;
            }
            else if(operator.equals("46003")){
                iOperator=3;
            }
        }
        return iOperator;
    }

    /**
     * Builds the dialog on the UI thread; confirming ends the JVM at once with System.exit(0), and
     * cancelling only closes the dialog.
     */
    public void exitGameNormal(){
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            AlertDialog.Builder builder = new AlertDialog.Builder(s_instance);
            builder.setMessage("你确定要退出游戏么？");
            builder.setTitle("退出游戏!");
            builder.setPositiveButton("退出",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    });

            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
                }
        });

    }

    /**
     * Passed to the SDK exit call in onKeyUp for its local exit path; it shows the game's own
     * confirm dialog.
     */
    LocalExitCallBack localExitCallBack = new LocalExitCallBack() {
        @Override
        public void onLocalExit() {

            new AlertDialog.Builder(s_instance)
                    .setTitle("提示")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage("确定退出游戏吗？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    s_instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            s_instance.onKill();
                                        }
                                    });

                                    // After posting onKill, confirming finishes the activity,
                                    // exits the JVM and kills the process by its PID; cancelling
                                    // only closes the dialog.
                                    s_instance.finish();
                                    System.exit(0);
                                    android.os.Process.killProcess(android.os.Process.myPid());


                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            }).create().show();
        }
    };

    /**
     * Handles the back key on release and returns true, so the base activity does not also act on
     * it; other keys go to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The SDK picks the path: onExit finishes and kills the process, onContinueGame and
            // onCancel leave the game running, and localExitCallBack serves its local exit path.
            LehihiGameSDKApi.getInstance().exit(this, 1, new ExitCallBack() {
                @Override
                public void onExit() {
                    // 确认退出：
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());

                }

                @Override
                public void onContinueGame() {
                    // 取消退出：
                }

                @Override
                public void onCancel() {
                }
            }, localExitCallBack);

            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Shows a long toast with the given text through this instance rather than s_instance.
     */
    public void showMessage(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }



}
