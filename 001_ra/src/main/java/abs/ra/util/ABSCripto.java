package abs.ra.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * One-way digest of the passwords kept on the device.
 */
public final class ABSCripto
{
	private ABSCripto()
	{
	}

	/**
	 * SHA-256 of the password, as hex text.
	 */
	public static String encryptPassword(String password) throws Exception
	{
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
		{
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
