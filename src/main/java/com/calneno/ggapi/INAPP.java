/*
 * Base activity that runs in-app purchases through IabHelper and reports outcomes to a subclass
 * through getStr, resMsg and setGG. onCreate sets up the helper with the key from getStr(0), and
 * chkItem and chkConsu act only once setup has turned true. A purchase goes launchPurchaseFlow,
 * then mPurchaseFinishedListener, consumeAsync, mConsumeFinishedListener and resMsg. chkConsu
 * looks in the inventory for an owned item, reports it through setGG and consumes it the same way.
 * The static price, ver, info1, info2 and err fields are shared with callers and sent, together
 * with PID, by verifyServer.
 */
package com.calneno.ggapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Locale;

public abstract class INAPP extends Activity implements GConst
{
	/**
	 * Product IDs; index i pairs with CP[i] in mGotInventoryListener, so the two arrays must keep
	 * the same length and order.
	 */
	String[] BillingID = {
		"aos5.g99",
		"aos5.g499",
		"aos5.g2999",
		"aos5.j99",
		"aos5.j499",
		"aos5.gj9999",
		"aos5.ho399",
		"aos5.ht399",
		"aos5.hg599",
		"aos5.hg699",
		"aos5.hgo799",

		"aos5.hgt799",
		"aos5.hgs999",

		""
	};
	
	IabHelper mHelper;
	/**
	 * True only after a successful setup; onDestroy resets it.
	 */
	boolean setup;
	String PID;
	String uuid;
	String nation;
	public static int price = 0;
	public static int ver = 0;
	public static int info1 = 0;
	public static int info2 = 0;
	public static int err = 0;
	
	
	public INAPP(){
		 mHelper = null;
		 setup = false;
		 inappid = 0;
	 }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		uuid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		Locale locale = getResources().getConfiguration().locale;
		nation = locale.getCountry();

		getStr(1);
		String base64EncodedPublicKey = getStr(0);
		mHelper = new IabHelper(this, base64EncodedPublicKey);
     	
    	// enable debug logging (for a production application, you should set this to false).
    	mHelper.enableDebugLogging(false);
	
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	   		public void onIabSetupFinished(IabResult result)
	   		{
	   			// A failed setup leaves setup false, so chkItem and chkConsu then do nothing at
	   			// all.
	   			if (result.isSuccess()) {
	   				setup = true;
	   			}
	   		}
		});
	}
	
	/**
	 * A purchase counts as this app's when its payload is "p" + package + "_" + SKU, the same
	 * string chkItem passes to launchPurchaseFlow.
	 */
	boolean verifyDeveloperPayload(Purchase p)
	{
	    String payload = p.getDeveloperPayload();

	    return payload.equals(("p"+p.getPackageName()+"_"+p.getSku()));
	}
	
	/**
	 * Posts the purchase data and signature with a random three-digit challenge. It returns true
	 * only if a 200 response has a line "verified" followed by the number derived from that
	 * challenge; any exception yields false.
	 */
	boolean verifyServer(String dat, String sig)
 	{
		boolean res = false;
		// three random digits 1..9; the expected answer is derived from them
		SecureRandom rnd = new SecureRandom();
		int key = rnd.nextInt(9)+1;
		key = key*100+(rnd.nextInt(9)+1)*10+rnd.nextInt(9)+1;
		int rkey = 0;
		// The last digit mod 4 picks the formula; e.g. key 347: 7%4 is 3, so rkey = 3*4*2 = 24.
		switch(key%10%4)
		{
			case 0: rkey = (key/100)+(key/10%10); break;
			case 1: rkey = (key/100)*(key/10%10); break;
			case 2: rkey = ((key/100)+(key/10%10))*2; break;
			case 3: rkey = (key/100)*(key/10%10)*2; break;
		}
		
		try
		{
			URL url = new URL("https://billing.example/google/gncChecker.php");
			HttpURLConnection http = (HttpURLConnection)url.openConnection();
			http.setUseCaches(false);
			http.setDoInput(true);
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			http.connect();
		 
			// build the POST body
			String param = "data="+URLEncoder.encode(dat)+"&sig="+URLEncoder.encode(sig);
			param += "&key="+key;
			param += "&pid="+PID;
			param += "&price="+price;
			param += "&ver="+ver;
			param += "&info1="+info1+"&info2="+info2;
			param += "&err="+err;
			param += "&uuid="+uuid;
			param += "&nation="+nation;
			param += "&game_id=aos5";

			OutputStream stream = http.getOutputStream();
			PrintWriter out = new PrintWriter(stream);
			out.write(param);
			out.flush();
			out.close();
		 
			int code = http.getResponseCode();
			// Any other status skips reading the body and leaves res false.
			if(code == 200)
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream()));
				String line = null;
				while(true)
				{
					line = in.readLine();
					if(line == null)
						break;
					// the server answers "verified<rkey>"
					if(line.startsWith("verified") && Integer.valueOf(line.substring(8)).intValue() == rkey)
					{
						res = true;
						break;
					}
				}
				in.close();
			}
			http.disconnect();
		}
		catch(Exception e)
		{}
		return res;
 	}
 
	/**
	 * Index in BillingID of the purchase found by the last inventory query.
	 */
	int inappid = 0;
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
    	public void onQueryInventoryFinished(IabResult result, Inventory inventory)
    	{
    		if (mHelper == null)
    			return;
    		
    		// Values paired by index with BillingID; the matched value becomes price and is handed
    		// to setGG.
    		int CP[] = {
    			1,
    			5,
    			30,
    			1,
    			5,
    			100,
    			4,
    			4,
    			6,
    			7,
    			8,

    			8,
    			10,
    			0
    		};
    		
    		if (result.isSuccess()) {
    			// Only the first owned purchase with a matching payload is handled per query; the
    			// listener returns right after starting its consume.
    			for (int i=0;i<BillingID.length;i++)
    			{
    				Purchase buyitem = inventory.getPurchase(BillingID[i]);
    				if (buyitem != null) {
    					if (verifyDeveloperPayload(buyitem)) {
    						inappid = i;
    						PID = BillingID[i];
    						price = CP[i];
    						err = 1;
    						setGG(PID, price);
    						mHelper.consumeAsync(inventory.getPurchase(BillingID[i]), mConsumeFinishedListener);
    						return;
    					}
    				}
    			}
    		} else {
        		alert("Failed to query inventory: " + result);
    		}
    	}
	};
	
	public void chkConsu()
	{
		if (mHelper != null && setup) {
			getStr(1);
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}
	}
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				// A successful consume reports the integer parsed from getStr(2); a failure
				// reports 101, the same code a failed purchase gives.
				resMsg(Integer.valueOf(getStr(2)));
			} else {
				alert("Error while consuming: " + result);
				resMsg(101);
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if (mHelper == null)
				return;

			// The SKU must equal the PID stored by chkItem, so a result for any other product is
			// treated as a failure.
			if (result.isSuccess() && verifyDeveloperPayload(purchase) && purchase.getSku().equals(PID)) {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else {
				alert("Error purchasing: " + result);
				resMsg(101);
			}
		}
	};

	public abstract String getStr(int n);
	public abstract void resMsg(int nResult);
	public abstract void setGG(String pid, int price);
	public void chkItem(String pid)
	{
		if (mHelper != null && setup) {
			PID = pid;
			// The purchase result comes back through onActivityResult, which passes it to mHelper.
			mHelper.launchPurchaseFlow(this, pid, RC_REQUEST, mPurchaseFinishedListener, "p"+getPackageName()+"_"+pid);
		}
	}
	
	void alert(String msg) {}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mHelper == null)
			return;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the helper, so pass it on
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mHelper != null)
			mHelper.dispose();
		// Every listener checks mHelper for null, so clearing it here makes late callbacks return
		// without acting.
		mHelper = null;
		
		setup = false;
	}
}
