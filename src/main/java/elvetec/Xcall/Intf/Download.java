/*
 * Downloads a URL into a file on a background thread and reports to a callback through Android
 * Message objects. DOING messages report progress, and one END message reports the result code.
 * The body is written to a temp file first and then renamed over the destination, whose parent
 * directories are created if needed.
 */
package elvetec.Xcall.Intf;

import android.os.Handler;
import android.os.Message;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.RetCode;
import elvetec.Xcall.WhatCode;
import elvetec.Xcall.XcallCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Download {

	/**
	 * Runs on the worker thread. Each END message carries the result code in arg1 and the received
	 * byte count in arg2, with either the URL or the exception message as obj. Returns true only
	 * for OK.
	 */
	private static boolean downloadFile(String urlstr, String fname, Handler handler) {
		int ret = RetCode.OK;
		int recvcount = 0;
		
		HttpURLConnection conn = null;
		InputStream input = null;
		OutputStream os = null;
		
		String info = urlstr;
		File file = null;

		try {
			URL url = new URL(urlstr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			input = conn.getInputStream();

			if (handler != null) {
				Message msg = new Message();
				msg.what = WhatCode.DOING;	// progress
				// available() is only the number of bytes readable without blocking, not the total
				// size, so arg1 is no content length.
				msg.arg1 = input.available();
				msg.arg2 = 0;
				msg.obj = urlstr;
				handler.sendMessage(msg);
			}

			// Writing to a temp file means the destination is deleted and replaced only after the
			// whole body has been read.
			file = Common.getTmpFile(".tmp");
			os = new FileOutputStream(file);
			
			int readbytes = 0;
			byte[] bytes = new byte[32 * 1024];

			while ((readbytes = input.read(bytes)) != -1) {
				os.write(bytes, 0, readbytes);
				if (handler != null) {
					recvcount += readbytes;
					Message msg = new Message();
					msg.what = WhatCode.DOING;	// progress
					msg.arg1 = input.available();
					msg.arg2 = recvcount;
					msg.obj = urlstr;
					handler.sendMessage(msg);
				}
			}
		
			if (os != null) {
				os.flush();
			}

			File destFile = new File(fname);
			
			if (destFile.exists()) {
				destFile.delete();
			}
			if (!destFile.getParentFile().exists()) {
				destFile.getParentFile().mkdirs();
			}
			// A failed rename reports RENAME_ERROR; the temp path is deleted either way.
			if (!file.renameTo(destFile)) {
				ret = RetCode.RENAME_ERROR;
			}
			file.delete();

		} catch (MalformedURLException e) {
			Debug.printStackTrace(e);
			ret = RetCode.URL_ERROR;
			info = e.getMessage();
		} catch (IOException e) {
			Debug.printStackTrace(e);
			ret = RetCode.NET_ERROR;	// io error
			info = e.getMessage();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				// a download that broke off leaves no part file behind
				if (file != null) {
					file.delete();
				}
				if (input != null) {
					input.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				Debug.printStackTrace(e);
				Debug.Log("Download", "IOException fname="+fname+",urlstr="+urlstr);
			}
		}

		if (handler != null) {
			Message msg = new Message();
			msg.what = WhatCode.END;
			msg.arg1 = ret;
			msg.arg2 = recvcount;
			msg.obj = info;
			handler.sendMessage(msg);
		}
		
		return (ret==RetCode.OK);
	}

	/**
	 * With no network, the callback runs at once on the calling thread with END and NET_ERROR.
	 * Otherwise the transfer runs on a new thread and its messages come back through a Handler.
	 */
	public static void downloadFile(final String urlstr, final String fname, final XcallCallback cb) {

		if (!Common.checkNetwork()) {
			Message msg = new Message();
			msg.what = WhatCode.END;
			msg.arg1 = RetCode.NET_ERROR;
			msg.arg2 = 0;
			msg.obj = null;
			if (cb != null) {
				cb.execute(msg);
			}
		} else {
			// The no-argument Handler binds to the calling thread's Looper, so the callback runs
			// on that thread, which must have a Looper.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (cb != null) {
						cb.execute(msg);
					}
				}
			};
		
			Thread dlThread = new Thread(new Runnable() {
						@Override
						public void run() {
							Download.downloadFile(urlstr, fname, handler);
						}
					}
		);
		
		dlThread.start();
		}
	}

}
