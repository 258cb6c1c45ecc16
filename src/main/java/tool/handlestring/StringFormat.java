/*
 * Converts between text and hexadecimal digits, one pair per character.
 */
package tool.handlestring;

public class StringFormat {

	/** 每个字符写成两位十六进制数字 */
	public static String BCD2ASC(String source) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < source.length(); i++) {
			// %02X pads to at least two uppercase digits, so "AB" gives "4142".
			result.append(String.format("%02X", (int) source.charAt(i)));
		}
		return result.toString();
	}

	/** 每两位十六进制数字读回一个字符 */
	public static String ASC2BCD(String source) {
		StringBuffer result = new StringBuffer();
		// Steps two digits at a time. An odd final digit is ignored, so "414" reads back as "A".
		for (int i = 0; i + 1 < source.length(); i += 2) {
			result.append((char) Integer.parseInt(source.substring(i, i + 2), 16));
		}
		return result.toString();
	}
}
