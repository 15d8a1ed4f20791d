/*
 * Bridges a Cocos2d-x Lua game to the Egame payment SDK and Umeng game analytics. onCreate stores
 * the activity in a static field, fixes landscape orientation, caches the Wi-Fi IP and initialises
 * both SDKs. The static methods called from Lua all go through that field, so they need onCreate
 * to have run first. gamePay saves a Lua callback handle and order details in static fields and
 * starts the SDK payment on the UI thread. payResult later shows a toast and hands a result string
 * to the stored callback on the GL thread.
 */
package com.zendanix.jsls.egame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppActivity extends Cocos2dxActivity{

    private static native boolean nativeIsLandScape();
    private static native boolean nativeIsDebug();

    private static boolean isHaveCallbackHandle = false;//检测lua端是否还有接口，防止重复调用
    private static int payCallback;
    static AppActivity myActivity;
    static String payIndex;
    static String payFlag;
    private static Hashtable<String, Integer> gameSetInfo = new Hashtable<String, Integer>();//设置项对应的lua回调
    static String hostIPAdress = "0.0.0.0";
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        // Set first because every static method below dereferences it.
        myActivity = this;
        
        //横屏（随传感器旋转）
        myActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        
        hostIPAdress = getHostIpAddress();
        
        //umeng
        UMGameAgent.init(this);
        
        // 游戏启动时，需要先调用初始化方法
        EgamePay.init(this);
    }
    
    //友盟数据分析接口，变量分割为','
    public static void youmengSdkApi(String type, String typeChild, String param)
    {
    	//关卡
		if (type.equals("level"))
		{
			if (typeChild.equals("start"))
			{
				UMGameAgent.startLevel(param);
			}else if (typeChild.equals("fail"))
			{
				UMGameAgent.failLevel(param);
			}else if (typeChild.equals("finish"))
			{
				UMGameAgent.finishLevel(param);
			}
		}
		//充值
		else if (type.equals("pay"))
		{
			// Needs at least five comma-separated fields: fields 0, 1, 2 and 4 are used and field
			// 3 is skipped. For "6,1,60,x,2" cash is 6.0, coin type 1, coin amount 60 and source
			// 2. Fewer fields throw ArrayIndexOutOfBoundsException, and bad numbers throw
			// NumberFormatException.
			String[] params = param.split(",");
			double dCashAmount = Double.parseDouble(params[0].trim());
			int iCoinType = Integer.parseInt(params[1].trim());
			double dCoinAmount = Double.parseDouble(params[2].trim());
			int paySource = Integer.parseInt(params[4].trim());
			UMGameAgent.pay(dCashAmount, typeChild, iCoinType, dCoinAmount, paySource);
		}
		//购买
		else if (type.equals("buy"))
		{
			// Same two-field layout as use and bonus: "3,1.5" gives amount 3 and price 1.5.
			String[] params = param.split(",");
			int iAmount = Integer.parseInt(params[0].trim());
			double dPrice = Double.parseDouble(params[1].trim());
			UMGameAgent.buy(typeChild, iAmount, dPrice);
		}
		//使用道具
		else if (type.equals("use"))
		{
			String[] params = param.split(",");
			int iAmount = Integer.parseInt(params[0].trim());
			double dPrice = Double.parseDouble(params[1].trim());
			UMGameAgent.use(typeChild, iAmount, dPrice);
		}
		//虚拟货币奖励
		else if (type.equals("bonus"))
		{
			String[] params = param.split(",");
			int iAmount = Integer.parseInt(params[0].trim());
			double dPrice = Double.parseDouble(params[1].trim());
			// The last argument to bonus is fixed at 1.
			UMGameAgent.bonus(typeChild, iAmount, dPrice, 1);
		}
    }
    
    //游戏大厅
    public static void channelSdkApi(String type, String typeChild, String param)
    {
    	// Only "moreGame" is handled; any other type does nothing.
    	if (type.equals("moreGame"))
		{
			myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	EgamePay.moreGame(myActivity);
                }
			});
        }
    }
    
    //Back键返回，游戏退出
    public void onBackPressed() {
    	runOnUiThread(new Runnable()
    	{
    		@Override
		    public void run()
    		{
    			// The SDK shows its own exit prompt. Cancel leaves the game running; exit reports
    			// the session end to Umeng, then finishes the activity and ends the process.
    			EgamePay.exit(myActivity, new EgameExitListener()
				{
					@Override
					public void cancel()
					{
						return;
					}
	
					@Override
					public void exit()
					{
						//友盟统计上报登出信息
		                UMGameAgent.onKillProcess(myActivity);
		                myActivity.finish();
		                System.exit(0);
					}
				});
    		}
    	});
    }
    
    protected void onResume() {
        super.onResume();
        //友盟统计
        UMGameAgent.onResume(this);
    }
    
    protected void onPause() {
        super.onPause();
        //友盟统计
        UMGameAgent.onPause(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	//支付结果提示并回调lua
    static void payResult(final String callbackStr, final String tips)
    {
    	// The toast goes to the UI thread and the Lua call to the GL thread, so the two run in no
    	// fixed order.
    	myActivity.runOnUiThread(new Runnable()
    	{
		    public void run()
    		{
    	        Toast.makeText(myActivity, tips, Toast.LENGTH_SHORT).show();
    		}
    	});
    	myActivity.runOnGLThread(new Runnable()
    	{
		    public void run()
    		{
    			// The flag makes the stored handle be called and released at most once per
    			// gamePay, even if more than one result arrives.
    			if(isHaveCallbackHandle)
    			{
    				isHaveCallbackHandle = false;
    				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(payCallback, callbackStr);
    				Cocos2dxLuaJavaBridge.releaseLuaFunction(payCallback);
    			}
    		}
    	});
    }
    
    public static void gamePay(String idx, String flag, int luaCallbackFunction)
	{
    	payIndex = idx;
    	payFlag = flag;
    	payCallback = luaCallbackFunction;
    	// All state is set before the SDK call, so whichever listener fires finds the handle
    	// ready.
    	isHaveCallbackHandle = true;
    	
    	// idx must be a decimal integer, else NumberFormatException is thrown; "3" and "03" both
    	// become the alias "TOOL3".
    	int iidx = Integer.parseInt(idx);
    	final HashMap<String, String> payParams = new HashMap<String, String>();
		payParams.put("toolsAlias", "TOOL"+iidx);
    	
		myActivity.runOnUiThread(new Runnable()
    	{
		    public void run()
    		{
		    	EgamePay.pay(myActivity, payParams, new EgamePayListener()
				{
					@Override
					public void paySuccess(Map params)
					{
						// Lua receives "true,<index>,<flag>" built from the static fields, e.g.
						// "true,3,shop".
						payResult("true,"+payIndex+","+payFlag, "支付成功！");
					}
					
					@Override
					public void payFailed(Map params, int errInt)
					{
						// Failures carry the SDK error code, e.g. "false,5,pay failed"; cancels
						// use code 0.
						payResult("false,"+errInt+",pay failed", "支付失败！代码："+errInt);
					}
					
					@Override
					public void payCancel(Map params)
					{
						payResult("false,0,player cancel", "您已取消支付！");
					}
				});
			}
    	});
	}
    
    //手机其他相关设置，如声音
    public static void gameSet(String flag, int luaCallbackFunction)
    {
    	if ("isSoundEnable".equals(flag))
    	{
    		
			boolean isSoundEnable = true;
			if (!isSoundEnable)
			{
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction,"false");
			}
			// The handle is released on this path whether or not Lua was called.
			Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
    	}else
    	{
			// The handle is only stored here, not called; one that it replaces is released.
			Integer oldCallback = gameSetInfo.put(flag, luaCallbackFunction);
			if (oldCallback != null)
			{
				Cocos2dxLuaJavaBridge.releaseLuaFunction(oldCallback);
			}
		}
    }
    
    //游戏退出
    public static void gameExit()
    {
    	// Reuses the back-key flow, so exits triggered from Lua show the same SDK prompt.
    	myActivity.onBackPressed();
    }
    
    public String getHostIpAddress() {
	    WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
	    int ip = wifiInfo.getIpAddress();	
	    String ipStr = 
	        (ip & 0xFF) + "." +
	        ((ip >>>= 8) & 0xFF) + "." +
	        ((ip >>>= 8) & 0xFF) + "." +
	        (ip >>>= 8 & 0xFF) ;				
	    return ipStr;
	}
    
    public static String getLocalIpAddress()
    {
    	return hostIPAdress;
    }
    
}
