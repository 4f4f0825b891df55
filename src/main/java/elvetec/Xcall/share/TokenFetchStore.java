/*
 * Persists Sina and Tencent tokens as strings in the app's private SharedPreferences file named by
 * Config.getSettingName(). Each store writes its keys in one commit, and each fetch returns a
 * fixed-order array whose slots are null for missing keys.
 */
package elvetec.Xcall.share;

import android.content.Context;
import android.content.SharedPreferences;

import elvetec.Xcall.Config;

public class TokenFetchStore {
	/**
	 * Read once when the class loads and shared by every method.
	 */
	public static String fileName = Config.getSettingName();
	
	/**
	 * Values are stored exactly as given; passing null removes a key, which is how
	 * ShMsgSelActivity forgets an invalid token.
	 */
	public static void storetxtoken(Context context,String accesstoken,String expiresIn,String openid,String openkey){
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txaccesstoken", accesstoken);
		editor.putString("txexpiresIn", expiresIn);
		editor.putString("txopenid", openid);
		editor.putString("txopenkey", openkey);
		editor.commit();
	}
	
	public static String[] fetchtxtoken(Context context){
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		String accesstoken = settings.getString("txaccesstoken", null);
		String expiresIn = settings.getString("txexpiresIn", null);
		String openid = settings.getString("txopenid", null);
		String openkey = settings.getString("txopenkey", null);
		// The order is token, expiresIn, openid, openkey, matching the indexes shareToTencent
		// reads.
		return new String[]{accesstoken,expiresIn,openid,openkey};
	}
	
	public static void storesinatoken(Context context,String oauthtoken,String oauthtokensecret){
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("sinaoauth_token", oauthtoken);
		editor.putString("sinaoauth_token_secret", oauthtokensecret);
		editor.commit();
	}
	
	public static String[] fetchsinatoken(Context context){
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		String oauth_token = settings.getString("sinaoauth_token", null);
		String oauth_token_secret = settings.getString("sinaoauth_token_secret", null);
		// The order is token, then secret; shareToSina needs both to be non-null.
		return new String[]{oauth_token,oauth_token_secret};
	}
	
	
	/**
	 * Removes every key in the file, including any not written by this class.
	 */
	public static void cleartoken(Context context){
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

}
