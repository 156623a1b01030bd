/*
 * Checks whether apps are present on the device through two independent static checks that share
 * no state. One looks a package name up in the package manager and treats an unknown name as not
 * installed. The other asks whether any activity can open an alipays URI.
 */
package com.dorletec.emotion;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class CheckApkExist {
	
	private static String facebookPkgName = "com.dorletec.tbshou";
	
	/**
	 * 检测包名的app是否已经安装了
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean checkApkExist(Context context, String packageName){
        boolean ret = false;
        // A null or empty name returns false before the package manager is queried.
        if(TextUtils.isEmpty(packageName))
            return false;
        try
        {
            // GET_UNINSTALLED_PACKAGES also matches apps removed with their data kept, so those
            // count as installed.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            Log.d("info==", info.toString());
            ret = true;
        }
        catch(PackageManager.NameNotFoundException e)        
        {
        	 Log.d("error", e.toString());
            ret = false;
        }
        return ret;
    }
	
	public static boolean	checkFacebookExist(Context context, String packageName){
		return checkApkExist(context, packageName);
	}
	
	/**
	 * 判断 支付宝客户端是否已安装
	 *
	 * @param context
	 * @return true 安装完成， false 未安装
	 */
	public static boolean checkAliPayInstalled(Context context) {
	    boolean result;

		try {
		    Uri uri = Uri.parse("alipays://platformapi/startApp");
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    // A null result means no installed activity handles the alipays scheme; any exception
		    // also yields false.
		    ComponentName componentName = intent.resolveActivity(context.getPackageManager());
			result = componentName != null;
	    } catch (Exception e) {
			e.printStackTrace();
	    	result = false;
	    }
	    return result;
	}
}
