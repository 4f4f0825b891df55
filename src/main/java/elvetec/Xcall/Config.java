/*
 * Reads and writes app settings in one private SharedPreferences file, whose name comes from
 * getSettingName, under the string keys kept in the static fields. Each getter falls back to a
 * fixed value when the context is null or the key is absent: false for booleans and 0 for numbers.
 * Strings fall back to null for an absent key, or to an empty string for a null context. Each
 * setter commits immediately and does nothing when the context is null. setDefaultConfig turns on
 * nine of the boolean flags.
 */
package elvetec.Xcall;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The leading letter of a key's value does not fix its type; the getter or setter used decides it.
 * Reading a key back with a different type than it was stored with makes SharedPreferences throw
 * ClassCastException.
 */
public class Config {
	//Zone
	public static String keyZone = "bElvetecZoneFlag";
	//Cheat
	public static String keyCheat = "bElvetecCheatFlag";
	//Notification Bar Type
	public static String keyNotificationBar = "bNotificationBarFlag";
    //RejectType
	public static String keyRejectType = "nRejectFlag";
	//DealType
	public static String keyDealType = "nDealFlag";
	//TipType
	public static String keyTipType = "bTipFlag";	
	//IsCallIntercept
	public static String keyCallIntercept = "bIsCallIntercept";
	//IsMsgIntercept
	public static String keyMsgIntercept = "bIsMsgIntercept";	
	//IsIncallLocation
	public static String keyIncallLocation = "bIsIncallLoca";
	//IsOutcall Location
	public static String keyOutcallLocation = "bIsOutcallLoca";
	//IsChkComments
	public static String keyChkComments = "bIsChkComments";
	//IsShowComments
	public static String keyShowComments = "bIsShowComments";		
	//IsAutoUpdateVer
	public static String keyAutoUpdateVer = "bIsAutoUpdateVer";
	//IsAutoUpdateLib
	public static String keyAutoUpdateLib = "bIsAutoUpdateLib";
	//Net Type
	public static String keyNetType = "netFlag";
	//Net Lib Type
	public static String keyNetLibType = "netLibFlag";
	//Last Check Timestamp
	public static String keyLastCheckTimestamp = "nLastCheckTimestamp";
	//Traffic Enable
	public static String keyTrafficEnable = "bIsTrafficEnable";
	//Traffic Warning
	public static String keyTrafficWarn = "bIsTrafficWarn";
	//Traffic Max
	public static String keyTrafficLimit = "nTrafficLimit";
	//Traffic Acccount
	public static String keyTrafficAccount = "nTrafficAccount";
	//Traffic used
	public static String keyTrafficUsed = "nTrafficUsed";
	//CX GPRS 
	public static String keyCXGPRSCMD = "nCXGPRSCMD";
	//ProvinceID
	public static String keyProvinceID = "nProvinceID";
	//OperatorsID
	public static String keyOperatorsID = "nOperatorsID";
	//Package Name
	public static String keyPackageName = "bElvetecPackname";
	//LastUpdateSensiword
	public static String keyLastUpdateSensiword = "nLastUpdateSensiword";
	//LastUpdateWhiteNumber
	public static String keyLastUpdateWhiteNumber = "nLastUpdateWhiteNumber";
	//LastUpdateCheckRunning
	public static String keyLastUpdateCheckRunning = "nLastUpdateCheckRunning";
	//ControlNetwork
	public static String keyControlNetwork = "bControlNetwork";
	//ControlNetworkType
	public static String keyControlNetworkType = "bControlNetworkType";
	
	/**
	 * The file is named after the package. Before the app context exists, the fixed name is used,
	 * which only matches when the package is elvetec.Shipian.
	 */
	public static String getSettingName()
    {
		// The app context is fetched on every call and never cached. If it is null at first and
		// non-null later, values written in between sit in the fallback file and can be read back
		// only when the package name equals that fallback.
		Context app = XcallActivity.getAppContext();
    	if(app != null){
    		return app.getPackageName();
    	}else{
    		return "elvetec.Shipian";
    	}
    }
	
	public static boolean getControlBoolean(Context context, String key)
    {
		// A null context returns false, the same as an absent or false key, so callers cannot tell
		// these cases apart.
		if(context == null){
			return false;
		}
		// Debug.Log has an empty body, so this line only builds a string that nothing uses.
		Debug.Log(".Config","context.getPackageName()=" + context.getPackageName() + ",getSettingName="+getSettingName());
        // A missing key reads as false.
        SharedPreferences setting = context.getSharedPreferences(getSettingName(), Context.MODE_PRIVATE);
        if (setting != null)
        {
        	return setting.getBoolean(key, false);
        }
        return false;
    }
    public static void setControlBoolean(Context context, String key, boolean value)
    {
    	if(context == null){
			return;
		}
        SharedPreferences setting = context.getSharedPreferences(getSettingName(), Context.MODE_PRIVATE);
        if (setting != null)
        {
            SharedPreferences.Editor editor = setting.edit();
            if (editor != null)
            {
            	editor.putBoolean(key, value);
            	// commit writes synchronously before it returns, and its success flag is
            	// discarded.
            	editor.commit();
            }
        }
    }
    public static int getControlInteger(Context context, String key)
    {
    	if(context != null){
            SharedPreferences setting = context.getSharedPreferences(getSettingName(), Context.MODE_PRIVATE);
            if (setting != null)
            {
                // An absent key yields 0, so a stored 0 and an unset value read the same.
                return setting.getInt(key, 0);
            }
        }
        return 0;
    }
    public static void setControlInteger(Context context, String key, int value)
    {
    	if(context != null)
        {
    		SharedPreferences setting = context.getSharedPreferences(getSettingName(), Context.MODE_PRIVATE);
    		if (setting != null)
            {
    			SharedPreferences.Editor editor = setting.edit();
    			if (editor != null)
                {
    				editor.putInt(key, value);
                    editor.commit();
                }
            }
        }
    }
    
    /**
     * Keys read here must have been stored with setControlLong; a value put with putInt under the
     * same key makes getLong throw ClassCastException.
     */
    public static long getControlLong(Context context,String key){
    	if(context != null){
            SharedPreferences setting = context.getSharedPreferences(getSettingName(), Context.MODE_PRIVATE);
            if (setting != null)
            {
                return setting.getLong(key, 0);
            }
        }
        return 0;
    }
    
    /**
     * Passing a null value to putString removes the key, so getControlString then returns null for
     * it.
     */
    public static void setControlString(Context context,String key,String value){
    	if(context != null){
            SharedPreferences setting = context.getSharedPreferences(getSettingName(), Context.MODE_PRIVATE);
            if (setting != null)
            {
            	SharedPreferences.Editor editor = setting.edit();
    			if (editor != null)
                {
    				editor.putString(key, value);
                    editor.commit();
                }
            }
        }
    }
    
    public static String getControlString(Context context, String key)
    {
    	if(context != null){
            SharedPreferences setting = context.getSharedPreferences(getSettingName(), Context.MODE_PRIVATE);
            if (setting != null)
            {
                // An absent key returns null here, while a null context returns the empty string
                // below, so callers must handle both results.
                return setting.getString(key, null);
            }
        }
        return "";
    }
    
    public static void setControlLong(Context context, String key, long value)
    {
    	if(context != null)
        {
    		SharedPreferences setting = context.getSharedPreferences(getSettingName(), Context.MODE_PRIVATE);
    		if (setting != null)
            {
    			SharedPreferences.Editor editor = setting.edit();
    			if (editor != null)
                {
    				editor.putLong(key, value);
                    editor.commit();
                }
            }
        }
    }
        
    /**
     * Only boolean flags are written; integer, long and string keys keep their stored values.
     * Flags not listed here, such as keyZone or keyCheat, are left unchanged and read as false
     * until they are set.
     */
    public static void setDefaultConfig(Context context){
    	setControlBoolean(context, Config.keyNotificationBar, true);
    	setControlBoolean(context, Config.keyCallIntercept, true);
    	setControlBoolean(context, Config.keyMsgIntercept, true);
    	setControlBoolean(context, Config.keyIncallLocation, true);
    	setControlBoolean(context, Config.keyOutcallLocation, true);
    	setControlBoolean(context, Config.keyChkComments, true);
    	setControlBoolean(context, Config.keyShowComments, true);
    	setControlBoolean(context, Config.keyAutoUpdateVer, true);
		setControlBoolean(context, Config.keyAutoUpdateLib, true);
    }
    
}
