/*
 * DES helpers in two styles. The instance methods des and deDes use the key from the "crypto.key"
 * entry in config with DES/ECB/PKCS5Padding, map cipher bytes one-to-one to characters through
 * ISO-8859-1 and then to text with StringFormat's BCD2ASC, and reverse this with ASC2BCD. The
 * static methods take the key on each call: desEncrypt and Encrypt use DES/CBC with the key bytes
 * as the IV, desEncrypt3 uses DESede, and Decrypt takes Base64 input and returns null on any
 * failure.
 */
package tool.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;
import java.util.ResourceBundle;

import tool.handlestring.StringFormat;

public class Crypto {

	/** ISO-8859-1 */
	public static final String ISO_8859_1 = "ISO-8859-1";
	
	/** des密钥，长度必须是8，取自 config.properties 的 crypto.key */
	private static String secretKey = ResourceBundle.getBundle("config").getString("crypto.key");

	/**
	 * A new Cipher is built on each call. Every checked cryptographic exception is rethrown as a
	 * RuntimeException whose message names the failing stage.
	 */
	private byte[] transform(final byte[] source, final int mode) {
		byte[] result = null;
		// 检验参数合法性
		if (source == null) {
			throw new RuntimeException("要加密/解密的参数空。");
		}
		// Only ENCRYPT_MODE and DECRYPT_MODE are accepted.
		if ((mode != Cipher.ENCRYPT_MODE) && (mode != Cipher.DECRYPT_MODE)) {
			throw new RuntimeException("要加密/解密的模式错误。");
		}

		// 构建密钥规范
		SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(), "DES");
		// 实例化cipher
		Cipher cipher = null;
		try {
			// 实例化加密算法，采用什么填充方法
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

			// 初始化加解密模式和密钥规范
			cipher.init(mode, secretKeySpec);

			// 加密/解密
			result = cipher.doFinal(source);
		} catch (NoSuchAlgorithmException nsae) {
			throw new RuntimeException("创建cipher出错，加密算法不匹配。"
					+ nsae.getMessage());
		} catch (NoSuchPaddingException nspe) {
			throw new RuntimeException("创建cipher出错，可能填充出错。"
					+ nspe.getMessage());
		} catch (InvalidKeyException ike) {
			throw new RuntimeException("初始化cipher出错，可能密钥问题。"
					+ ike.getMessage());
		} catch (IllegalStateException ise) {
			throw new RuntimeException("加密/解密cipher状态出错，比如未初始化。"
					+ ise.getMessage());
		} catch (IllegalBlockSizeException ibse) {
			throw new RuntimeException("加密/解密出错，数据块尺寸错误。"
					+ ibse.getMessage());
		} catch (BadPaddingException bpe) {
			throw new RuntimeException("加密/解密出错，可能填充出错。" + bpe.getMessage());
		}

		return result;
	}

	/**
	 * 通过密钥加密
	 * 
	 * @param message
	 *            待加密字符串
	 * @param key
	 *            密钥
	 */
	public static byte[] desEncrypt3(String message, String key) throws Exception {
		// DESede here uses the provider's default mode and padding, and DESedeKeySpec needs at
		// least 24 key bytes or it throws InvalidKeyException.
		Cipher cipher = Cipher.getInstance("DESede");// 获取Cipher对象
		DESedeKeySpec desKeySpec = new DESedeKeySpec(key.getBytes("UTF-8"));// 用密钥字节数组实例化DES
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");// 指定密码算法的工厂
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);// 用密钥对象实例化SecretKey
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		return cipher.doFinal(message.getBytes("UTF-8"));
	}
	
	/**
	 * 加密
	 * 
	 * @param source 明文字符串
	 * @return des密文字符串（已进行BCD编码）
	 */
	public String des(final String source) {

		String result = null;

		// 检验参数合法性
		if (source == null) {
			throw new RuntimeException("要加密的参数空。");
		}

		// 创建要处理的字节数组
		byte[] byteSource = source.getBytes();
		
		byte[] byteResult = this.transform(byteSource, Cipher.ENCRYPT_MODE);
		
		try {
			// ISO-8859-1 maps each byte 0 to 255 to exactly one char, so no cipher bytes are lost.
			// For example, "qjdble" (6 bytes) pads to one 8-byte block and gives 8 chars, and ""
			// gives one full padding block.
			result = new String(byteResult, ISO_8859_1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException("编码出错！！！");
		}

		result = StringFormat.BCD2ASC(result);

		return result;
	}
	
	/**
	 * des加密
	 * @param message 字符串
	 * @param key 密钥(无须BCD转换)
	 */
	public static byte[] desEncrypt(String message, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
		// The key's UTF-8 bytes also serve as the IV, which DES requires to be exactly 8 bytes, so
		// any other key length makes init fail.
		IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
		return cipher.doFinal(message.getBytes("UTF-8"));
	}
	
	/**
	 * 解密
	 * @param source 密文字符串（已进行BCD编码）
	 * @return 明文字符串
	 */
	public String deDes(final String source) {

		// 检验参数合法性
		if (source == null) {
			throw new RuntimeException("要解密的参数空");
		}

		// 创建要处理的字节数组
		byte[] byteSource = null;

		// Reverses BCD2ASC from des, then maps chars back to bytes one-to-one.
		String trans = StringFormat.ASC2BCD(source);

		try {
			byteSource = trans.getBytes(ISO_8859_1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException("编码出错！！！");
		}

		byte[] byteResult = this.transform(byteSource, Cipher.DECRYPT_MODE);
		
		return new String(byteResult);

	}



	/**
	 * DES加密
	 * @param message 字符串
	 * @param key 密钥
	 */
	public static byte[] Encrypt(String message, String key) throws Exception {
		// The output is raw bytes, while Decrypt expects Base64, so callers encode before passing
		// it back.
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
		IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
		return cipher.doFinal(message.getBytes("UTF-8"));
	}
	/**
	 * DES解密，密文为Base64编码，出错时返回null
	 * @param message 字符串
	 * @param key 密钥
	 */
	public static byte[] Decrypt(String message, String key) {
	try{
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
		IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
		cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
		// The MIME decoder ignores line breaks and characters outside the Base64 alphabet.
		byte[] bytes=Base64.getMimeDecoder().decode(message);
		return cipher.doFinal(bytes);
	}catch(Exception e){
		return null;
	}
		
	}


	/**
	 * Prints the encrypted form of a sample string and of the empty string.
	 */
	public static void main(String[] args) {
		try {
			Crypto c = new Crypto();
			
			System.out.println(c.des("qjdble")+"---     1111111111111111");
			String msg = "------------------------------------------------------";
			System.out.println(msg +c.des(""));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

}
