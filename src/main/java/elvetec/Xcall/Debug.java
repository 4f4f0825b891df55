/*
 * Logging hooks with empty bodies, so every call does nothing.
 */
package elvetec.Xcall;

public class Debug {

	public static void Log(String tag, String msg){
	}
	
	public static void printStackTrace(Exception ex){
	}
}
