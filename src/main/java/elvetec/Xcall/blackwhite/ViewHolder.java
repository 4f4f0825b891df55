/*
 * Row view references; onItemClick reads one from a row's tag to toggle cb.
 */
package elvetec.Xcall.blackwhite;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder {
	public TextView tv = null;
	public TextView nametv = null;

	public CheckBox cb = null;
}
