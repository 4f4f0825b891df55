// Stand-in for the MMS library of the Android platform (com.google.android.mms.pdu.GenericPdu), kept in
// the app's own package: the header fields PduParser read from one MMS PDU, keyed by field number (the
// well-known header octet without its high bit).
package elvetec.Xcall.google.mmssys.pdu;

import java.util.HashMap;

public class GenericPdu
{
	/** Integer for octet and short-integer values, Long for long integers, String for text, EncodedStringValue. */
	final HashMap<Integer, Object> headers = new HashMap<Integer, Object>();

	/** X-Mms-Message-Type as its octet, e.g. 130 (0x82) for m-notification-ind; 0 when absent. */
	public int getMessageType() {
		Integer type = (Integer) headers.get(PduParser.MESSAGE_TYPE);
		return type == null ? 0 : type;
	}

	/** The sender's address, or null when the PDU has no From or asks the relay to insert it. */
	public EncodedStringValue getFrom() {
		return (EncodedStringValue) headers.get(PduParser.FROM);
	}
}
