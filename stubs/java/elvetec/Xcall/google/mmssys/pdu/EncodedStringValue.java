// Stand-in for the MMS library of the Android platform (com.google.android.mms.pdu.EncodedStringValue),
// kept in the app's own package: an Encoded-string-value header value (OMA MMS encapsulation), the text
// bytes with their character set as an IANA MIBenum number.
package elvetec.Xcall.google.mmssys.pdu;

import java.nio.charset.Charset;

public class EncodedStringValue
{
	/** MIBenum of UTF-8, taken for text that names no character set (plain US-ASCII reads the same). */
	static final int UTF_8 = 106;

	private final int charset;
	private final byte[] data;

	EncodedStringValue(int charset, byte[] data) {
		this.charset = charset;
		this.data = data;
	}

	int getCharacterSet() {
		return charset;
	}

	/** The text decoded with its character set. */
	public String getString() {
		return new String(data, Charset.forName(charsetName(charset)));
	}

	private static String charsetName(int mibEnum) {
		switch(mibEnum) {
		case 3: return "US-ASCII";
		case 4: return "ISO-8859-1";
		case 17: return "Shift_JIS";
		case 113: return "GBK";
		case 1000: return "UTF-16BE";		// ISO-10646-UCS-2
		case 1015: return "UTF-16";
		case 2025: return "GB2312";
		case 2026: return "Big5";
		default: return "UTF-8";			// 106, and "any charset" (0)
		}
	}
}
