// Stand-in for the MMS library of the Android platform (com.google.android.mms.pdu.PduParser), kept in
// the app's own package: reads the header fields of an MMS PDU (OMA MMS encapsulation, WAP binary
// encoding) that the app and PduPersister use. Headers are read in order up to Content-Type, the last
// header before the body, or to the end of the data (an m-notification-ind has no body); the body is
// not read. Other headers are skipped by the general WSP value forms.
package elvetec.Xcall.google.mmssys.pdu;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PduParser
{
	// Header fields: the well-known header octet without its high bit
	static final int CONTENT_LOCATION = 0x03;
	static final int CONTENT_TYPE = 0x04;
	static final int DATE = 0x05;
	static final int EXPIRY = 0x08;
	static final int FROM = 0x09;
	static final int MESSAGE_TYPE = 0x0C;
	static final int MMS_VERSION = 0x0D;
	static final int MESSAGE_SIZE = 0x0E;
	static final int SUBJECT = 0x16;
	static final int TRANSACTION_ID = 0x18;

	private static final int LENGTH_QUOTE = 31;			// Value-length: a uintvar length follows
	private static final int QUOTE = 127;				// Text-string whose first character has the high bit set
	private static final int ADDRESS_PRESENT_TOKEN = 0x80;
	private static final int ABSOLUTE_TOKEN = 0x80;

	private final byte[] data;
	private int pos = 0;

	public PduParser(byte[] pduDataStream) {
		data = pduDataStream;
	}

	/**
	 * Returns the header fields read, or null when the data ends inside a header or has no
	 * X-Mms-Message-Type.
	 */
	public GenericPdu parse() {
		GenericPdu pdu = new GenericPdu();
		pos = 0;
		try {
			while(pos < data.length) {
				int b = data[pos] & 0xFF;
				if(b < 0x80) {
					// Application-header: Token-text name, then a Text-string value
					readText();
					readText();
					continue;
				}
				pos++;
				int field = b & 0x7F;
				switch(field) {
				case MESSAGE_TYPE:
					pdu.headers.put(field, readOctet());
					break;
				case MMS_VERSION:
					pdu.headers.put(field, readOctet() & 0x7F);
					break;
				case TRANSACTION_ID:
				case CONTENT_LOCATION:
					pdu.headers.put(field, new String(readText(), StandardCharsets.UTF_8));
					break;
				case DATE:
				case MESSAGE_SIZE:
					pdu.headers.put(field, readLongInteger());
					break;
				case SUBJECT:
					pdu.headers.put(field, readEncodedString());
					break;
				case FROM: {
					// Value-length (Address-present-token Encoded-string-value | Insert-address-token)
					int len = readValueLength();
					int end = pos + len;
					if(readOctet() == ADDRESS_PRESENT_TOKEN)
						pdu.headers.put(field, readEncodedString());
					pos = end;
					break;
				}
				case EXPIRY: {
					// Value-length (Absolute-token Date-value | Relative-token Delta-seconds-value), kept as
					// absolute seconds
					int len = readValueLength();
					int end = pos + len;
					int token = readOctet();
					long value = readIntegerValue();
					if(token != ABSOLUTE_TOKEN)
						value += System.currentTimeMillis() / 1000;
					pdu.headers.put(field, value);
					pos = end;
					break;
				}
				case CONTENT_TYPE:
					// the body follows
					return pdu.headers.containsKey(MESSAGE_TYPE) ? pdu : null;
				default:
					skipValue();
					break;
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
			// the data ends inside a header
			return null;
		}
		return pdu.headers.containsKey(MESSAGE_TYPE) ? pdu : null;
	}

	private int readOctet() {
		return data[pos++] & 0xFF;
	}

	/** Value-length: Short-length (0..30), or Length-quote then a uintvar. */
	private int readValueLength() {
		int b = readOctet();
		if(b == LENGTH_QUOTE)
			return readUintvar();
		return b;
	}

	/** Uintvar: 7 bits an octet, most significant first, high bit set on all but the last. */
	private int readUintvar() {
		int value = 0;
		int b;
		do {
			b = readOctet();
			value = (value << 7) | (b & 0x7F);
		} while((b & 0x80) != 0);
		return value;
	}

	/** Long-integer: Short-length, then that many octets, most significant first. */
	private long readLongInteger() {
		int len = readOctet();
		long value = 0;
		for(int i = 0; i < len; i++)
			value = (value << 8) | readOctet();
		return value;
	}

	/** Integer-value: Short-integer (one octet with the high bit set) or Long-integer. */
	private long readIntegerValue() {
		if((data[pos] & 0xFF) >= 0x80)
			return readOctet() & 0x7F;
		return readLongInteger();
	}

	/** Text-string: an optional Quote, then the characters up to a NUL. */
	private byte[] readText() {
		if((data[pos] & 0xFF) == QUOTE)
			pos++;
		int start = pos;
		while(data[pos] != 0)
			pos++;
		byte[] text = Arrays.copyOfRange(data, start, pos);
		pos++;
		return text;
	}

	/** Encoded-string-value: a Text-string, or Value-length Char-set Text-string. */
	private EncodedStringValue readEncodedString() {
		int b = data[pos] & 0xFF;
		if(b == 0 || b > LENGTH_QUOTE)
			return new EncodedStringValue(EncodedStringValue.UTF_8, readText());
		int len = readValueLength();
		int end = pos + len;
		int charset = (int) readIntegerValue();
		byte[] text = readText();
		pos = end;
		return new EncodedStringValue(charset, text);
	}

	/** Skips one value of any form: Value-length data, Text-string or Short-integer. */
	private void skipValue() {
		int b = data[pos] & 0xFF;
		if(b < LENGTH_QUOTE) {
			pos += 1 + b;
		}
		else if(b == LENGTH_QUOTE) {
			pos++;
			int len = readUintvar();
			pos += len;
		}
		else if(b < 0x80) {
			readText();
		}
		else {
			pos++;
		}
	}
}
