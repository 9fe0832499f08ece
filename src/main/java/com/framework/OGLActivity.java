/*
 * Game host activity that bridges native code to Android. Its static methods post MsgBox messages
 * to a main-thread Handler, which shows dialogs, opens URLs, starts purchases or consumption
 * checks, downloads images or kills the process. Dialog buttons, purchase results and string
 * lookups go back through resMsg, getStr and setGG to the native methods. It also schedules and
 * cancels notification alarms, keeping their count in the file alramf, and wraps Sound and the
 * accelerometer. The statics context, handler, sound and accel are set in onCreate, so the static
 * helpers work only after it has run.
 */
package com.framework;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import com.calneno.ggapi.INAPP;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import belnelor.AOS5.MainActivity;

public class OGLActivity extends INAPP implements JConst
{
	private UnlockReceiver unlockReceiver;
	/**
	 * Static so that static callers on any thread can post to it; onCreate assigns it.
	 */
	private static Handler handler;
	private static Context context;
	public static boolean bEnableAccel = false;
	/**
	 * Count of scheduled alarms; the latest one is the request code of the newest PendingIntent,
	 * and the count is persisted in alramf.
	 */
	private static int alarmCnt = 0;
	private static Cocos2dxAccelerometer accel;
	private static Sound sound;
	
	OGLView glview;
	public void setCurrView(OGLView view)
	{
		glview = view;
	}
	
	/**
	 * Stores the purchase context in INAPP's statics and resets err to 0. It then posts message 6
	 * (chkConsu) when pid is null or empty, or else message 3 (chkItem with pid).
	 */
	public static void buyMsg(String pid, int price, int ver, int info1, int info2)
	{
		INAPP.price = price;
		INAPP.ver = ver;
		INAPP.info1 = info1;
		INAPP.info2 = info2;
		INAPP.err = 0;
		
		Message msg = new Message();
		// no product id: check for unconsumed purchases, otherwise check the item
		if(pid == null || pid.equals(""))
			msg.what = 6;
		else
			msg.what = 3;
			
		msg.obj = new MsgBox("", pid, 8);
		handler.sendMessage(msg);
	}
	
	/**
	 * Maps id to a handler message: 0 to 5 show a dialog of type id, 6 opens cont as a URL, 8 buys
	 * cont, 7 downloads cont into the file named title, and 9 kills the process. Any other id
	 * leaves what at 0, which the handler ignores.
	 */
	public static void handleMsg(String title, String cont, int id)
	{
		Message msg = new Message();
		// map the message type to a handler message
		switch (id)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			{
				msg.what = 1;
			}break;
			case 6:
			{
				msg.what = 2;
			}break;
			case 8:
			{
				msg.what = 3;
			}break;
			case 7:
			{
				msg.what = 5;
			}break;
			case 9:
			{
				msg.what = 4;
			}break;
		}
		msg.obj = new MsgBox(title, cont, id);
		handler.sendMessage(msg);
	}
	
	public static void OnInterstitial2(int id)
	{
		MainActivity.OnInterstitial(id);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		// Must be set before any static helper runs, since all of them go through context.
		context = this;
		// carry on from the count stored before the process restarted
		try
		{
			// Restoring alarmCnt makes new request codes continue after those already scheduled; a
			// missing file leaves the count at 0.
			FileInputStream fis = openFileInput("alramf");
			alarmCnt = new DataInputStream(fis).readInt();
			fis.close();
		}catch(Exception e) {}
		
		Cocos2dxBitmap.setContext(this);
		sound = new Sound(this);
		accel = new Cocos2dxAccelerometer(this);
		// Created on the UI thread, so the handler runs every posted action there, whatever thread
		// sent the message.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case 1: showMsgBox(((MsgBox)msg.obj).title, ((MsgBox)msg.obj).cont, ((MsgBox)msg.obj).type); break;
					case 2: openUrl(((MsgBox)msg.obj).cont); break;
					case 3: chkItem(((MsgBox)msg.obj).cont); break;
					case 6: chkConsu(); break;
					case 5:
					{
						// download an image into the files directory
						UrlImageTask dwImg = new UrlImageTask();
						dwImg.execute(new String[]{((MsgBox)msg.obj).title, ((MsgBox)msg.obj).cont});
					}break;
					case 4: android.os.Process.killProcess(android.os.Process.myPid()); break;
				}
			}
		};
	}
	
	/**
	 * Shared buttons: OK or yes reports 1 and no reports 2 through resMsg.
	 */
	DialogInterface.OnClickListener btnOk = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			resMsg(1);
			dialog.cancel();
		}
	};
	DialogInterface.OnClickListener btnClr = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			resMsg(2);
			dialog.cancel();
		}
	};
	
	AlertDialog alert = null;
	
	/**
	 * Cancels any dialog still showing, then builds a new one. Type 0 has OK only; 1 has yes and
	 * no; 2 is the same but back can dismiss it with no result; 3 reports 3 on yes; 4 kills the
	 * process on OK; 5 reports 100 or 101.
	 */
	public void showMsgBox(String title, String msg, int type)
	{
		if(alert != null)
			alert.cancel();
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		switch (type)
		{
			case 0:
			{
				dlg.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, btnOk);
			}break;
			case 1:
			{
				dlg.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, btnOk)
				.setNegativeButton(android.R.string.no, btnClr);
			}break;
			case 2:
			{
				dlg.setMessage(msg)
				.setPositiveButton(android.R.string.yes, btnOk)
				.setNegativeButton(android.R.string.no, btnClr);
			}break;
			case 3:
			{
				dlg.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						resMsg(3);
						dialog.cancel();
					}
				})
				.setNegativeButton(android.R.string.no, btnClr);
			}break;
			case 4:
			{
				dlg.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
			}break;
			case 5:
			{
				dlg.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						resMsg(100);
						dialog.cancel();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						resMsg(101);
						dialog.cancel();
					}
				});
			}break;
		}
		
		alert = dlg.create();
		alert.setTitle(title);
		alert.show();
	}
	
	void showMemoBox(String msg)
	{
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
	}
	
	public void openUrl(String url)
	{	
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}
	
	/**
	 * Returns country for 0, language for 1, ANDROID_ID for 2, model for 4 and OS release for 5;
	 * any other id, including 3, gives an empty string.
	 */
	public static String getDvInfo(int id)
	{
		String ret = "";
		switch(id)
		{
			case 0: ret = context.getResources().getConfiguration().locale.getCountry(); break;
			case 1: ret = context.getResources().getConfiguration().locale.getLanguage(); break;
			case 2: ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); break;
			case 4: ret = Build.MODEL; break;
			case 5: ret = Build.VERSION.RELEASE; break;
		}
		return ret;
	}
	
	/**
	 * Each call uses the next alarmCnt as request code, so alarms stay distinct. type reaches
	 * Notice as the extra "kind", and interval is in seconds, e.g. 60 fires 60000 ms from now.
	 */
	public static void SetNotification(int num, int type, int interval, int req)
	{
		Intent intent = new Intent(context, Notice.class);
		intent.putExtra("kind", type);
		
		alarmCnt++;
		PendingIntent pi = PendingIntent.getService(context, alarmCnt, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(interval*1000), pi);
		
		// remember how many alarms were scheduled so they can all be cleared later
		File file = new File(context.getFilesDir(), "alramf");
		try
        {
			FileOutputStream fos = new FileOutputStream(file);
	        if(fos != null)
	        {
				new DataOutputStream(fos).writeInt(alarmCnt);
				fos.close();
			}
		}catch(Exception e) {}
	}
	
	/**
	 * Cancels the alarm scheduled with request code req; the PendingIntent matches because the
	 * target and request code are equal, and extras do not count toward the match.
	 */
	public static void ClearNotification(int num, int req)
	{
		Intent intent = new Intent(context, Notice.class);
		PendingIntent pi = PendingIntent.getService(context, req, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		mgr.cancel(pi);
	}
	
	/**
	 * Reads the persisted count, cancels request codes 1 to alarmCnt, then resets the count and
	 * deletes the file; e.g. a count of 3 cancels 1, 2 and 3.
	 */
	public static void ClearNotificationAll()
	{
		File file = new File(context.getFilesDir(), "alramf");
		try
		{
			FileInputStream fis = new FileInputStream(file);
	        if(fis != null)
	        {
				alarmCnt = new DataInputStream(fis).readInt();
				fis.close();
			}
		}catch(Exception e) {}
		
		for(int i = 1; i<=alarmCnt; i++)
			ClearNotification(0, i);
		alarmCnt = 0;
		
		context.deleteFile("alramf");
	}
	
	/**
	 * Returns 1 for mobile, 2 for Wi-Fi, 3 for any other active network and 0 for none. The
	 * do-while(false) lets break skip the later checks, so mobile wins when both are up.
	 */
	public static int getNetworkStatus()
	{
		int ret = 0;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		do
		{
			if(mobile != null && mobile.isConnectedOrConnecting())
			{
				ret = 1;
				break;
			}
			if(wifi != null && wifi.isConnectedOrConnecting())
			{
				ret = 2;
				break;
			}
			NetworkInfo active = cm.getActiveNetworkInfo();
			if(active != null && active.isConnectedOrConnecting())
			{
				ret = 3;
				break;
			}
		}while(false);
		return ret;
	}
	
	/**
	 * Reads the asset in one call sized by available(); if the open fails, the result is null.
	 */
	public static byte[] getResFile(String res)
	{
		int size = 0;
		byte[] dat = null;
		try
		{
			InputStream fr = context.getAssets().open(res);
			size = fr.available();
			dat = new byte[size];
			fr.read(dat, 0, dat.length);
			fr.close();
		}catch(Exception e) {System.out.println("e getRes("+res+")"+size);}
		return dat;
	}
	
	public static void startVib(int millis)
	{
		sound.startVib(millis);
	}
	
	public static void loadSnd(String name)
	{
		sound.loadSnd(name, true);
	}
	
	public static void playSnd(String name, int repeat)
	{
		sound.playSnd(name, repeat);
	}
	
	public static void stopSnd(String name)
	{
		sound.stopSnd(name);
	}
	
	public static void stopSndAll()
	{
		sound.stopSndAll();
	}
	
	public static void clearSnd(String name)
	{
		sound.clearSnd(name);
	}
	
	public static void clearSndAll()
	{
		sound.clearSndAll();
	}
	
	public static void loadBgm(String name)
	{
		sound.loadBgm(name, true, false);
	}
	
	public static void playBgm(String name, boolean loop, boolean single)
	{
		sound.playBgm(name, loop, single);
	}
	
	public static void stopBgm(String name)
	{
		sound.stopBgm(name);
	}
	
	public static void stopAll()
	{
		sound.stopBgmAll();
	}
	
	public static void clearBgm(String name)
	{
		sound.clearBgm(name);
	}
	
	public static void clearBgmAll()
	{
		sound.clearBgmAll();
	}
	
	/**
	 * bEnableAccel records the request so that onPause and onOGLResume can stop and restart the
	 * sensor around pauses.
	 */
	public static void setAccel(boolean flg)
	{
		if(flg) 
		{
			bEnableAccel = true;
			accel.enable();
		}
		else
		{
			bEnableAccel = false;
			accel.disable();
		}
	}
	
	public static void setAccelInterval(double interval)
	{
		accel.interval(interval);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if(bEnableAccel)
			accel.disable();
		if(unlockReceiver != null)
		{
			unregisterReceiver(unlockReceiver);
			unlockReceiver = null;
		}
	}
	
	protected void onOGLResume()
	{
		if(bEnableAccel)
			accel.enable();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		// while the screen is locked, wait for the unlock before resuming
		if(km.inKeyguardRestrictedInputMode())
		{	
			IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
			unlockReceiver = new UnlockReceiver();
			// This registration is undone by the receiver on unlock or by onPause, whichever runs
			// first.
			registerReceiver(unlockReceiver, filter);
		}
		else
		{
			onOGLResume();
		}
	}
	
	private class UnlockReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals(Intent.ACTION_USER_PRESENT))
			{
				onOGLResume();
				if(unlockReceiver != null)
				{
					unregisterReceiver(unlockReceiver);
					unlockReceiver = null;
				}
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// glview must have been set through setCurrView before destroy, since this stops its loop.
		glview.isRun = false;
		glview.thread.re();
	}
	
	@Override
	public void resMsg(int res)
	{
		// Sends result codes to native code: 1 and 2 from dialog buttons, plus 3, 100, 101 and the
		// getStr(2) value.
		nativeMsg(res);
	}
	public native void nativeMsg(int res);
	
	@Override
	public String getStr(int res)
	{
		return nativeStr(res);
	}
	public native String nativeStr(int res);
	
	@Override
	public void setGG(String pid, int price)
	{
		nativeGG(pid, price);
	}
	public native void nativeGG(String pid, int price);
	
	/**
	 * Downloads urls[1] into the files directory under the name urls[0], copying 1 KB at a time;
	 * any exception is ignored.
	 */
	private class UrlImageTask extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(String... urls) 
		{
			try
			{
				URL url = new URL(urls[1]);
				
				InputStream is = new BufferedInputStream(url.openConnection().getInputStream());
				File file = new File(context.getFilesDir(), urls[0]);
				
				FileOutputStream fos = new FileOutputStream(file);
				byte[] data = new byte[1024];
				int count = 0;
				while((count = is.read(data)) != -1)
				{
					fos.write(data, 0, count);
				}
				fos.close();
				is.close();
			}
			catch (Exception e) {}
			return null;
		}
	}
	
	Bitmap bmp;
}
