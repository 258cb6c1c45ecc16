/*
 * Checks that each Crypto encryption pairs with its decryption: hex DES text, MIME Base64 text,
 * and triple-DES output read back by the standard DESede cipher.
 */
package tool.crypto;

import static org.junit.Assert.*;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.junit.Test;

public class CryptoTest {

	static final String KEY = "k3y-8byt";

	/**
	 * Has 63 characters, more than the 57 bytes one 76-character MIME line holds, so the encoded
	 * cipher text spans lines.
	 */
	static final String MESSAGE = "a message long enough to need more than one line of Base64 text";

	@Test
	public void desWritesHexThatDeDesReadsBack() {
		Crypto crypto = new Crypto();
		String cipher = crypto.des("qjdble");
		assertTrue(cipher, cipher.matches("([0-9A-F]{2})+"));
		assertEquals("qjdble", crypto.deDes(cipher));
	}

	@Test
	public void decryptReadsWhatEncryptMade() throws Exception {
		byte[] cipher = Crypto.Encrypt(MESSAGE, KEY);
		assertArrayEquals(cipher, Crypto.desEncrypt(MESSAGE, KEY));
		String text = Base64.getMimeEncoder().encodeToString(cipher);
		assertTrue(text.contains("\r\n"));
		assertEquals(MESSAGE, new String(Crypto.Decrypt(text, KEY), "UTF-8"));
		// Input that is not valid cipher text decrypts to null rather than throwing.
		assertNull(Crypto.Decrypt("not a cipher text", KEY));
	}

	@Test
	public void desEncrypt3DecryptsWithDESede() throws Exception {
		// DESedeKeySpec needs at least 24 key bytes, and this string has exactly 24.
		String key = "a triple DES key of 24 b";
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes("UTF-8"))));
		assertEquals(MESSAGE, new String(cipher.doFinal(Crypto.desEncrypt3(MESSAGE, key)), "UTF-8"));
	}
}
