package elvetec.Xcall;

import android.os.Binder;

/**
 * Local binder handed out by a service's onBind; the bound side gets the service back through
 * getService().
 */
public class XcallBinder<T> extends Binder {

	private T service;

	public XcallBinder(T service) {
		this.service = service;
	}

	public T getService() {
		return service;
	}
}
