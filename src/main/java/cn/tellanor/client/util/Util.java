/*
 * Reads the "WXID" entry from the app's manifest meta-data and returns it as a string, or a fixed
 * string when the package lookup fails.
 */
package cn.tellanor.client.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Util {

    public static String GetWxid(Context context){
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object appid = appInfo.metaData.get("WXID");
            return appid.toString();
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        // Reached only after NameNotFoundException; other exceptions propagate.
        return "WX_APP_ID_PLACEHOLDER";
    }
}
