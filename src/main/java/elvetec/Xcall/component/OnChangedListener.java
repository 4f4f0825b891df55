/*
 * Callback receiving a toggle's new on/off state and its registered index.
 */
package elvetec.Xcall.component;

public interface OnChangedListener{ 
	 
	abstract void  OnChanged(boolean CheckState,int number); 

}
