/*
 * Holds one contact name and phone number, both starting empty.
 */
package elvetec.Xcall.userinfo;

/**
 * 連絡先の情報に対しての管理
 *
 */
public class ContactInfo {
	public String number;
	public String name;
	public ContactInfo() {
		number = "";
		name = "";
	}
}
