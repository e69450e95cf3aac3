/*
 * Encrypts bytes into fixed 32-byte blocks for AESInputStream to read back. Bytes collect in
 * buffer at position count, and each full block is encrypted and written to the wrapped stream.
 * close() fills a partial last block with the padding byte, encrypts it and records how many bytes
 * were added. The reader needs that count, available from getPadding() only after close().
 */
package de.welreren.eoms.input.service.request.submit.internal.data.stream;

import gnu.crypto.cipher.CipherFactory;
import gnu.crypto.cipher.IBlockCipher;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Map;

public class AESOutputStream extends OutputStream {
	/**
	 * Package-visible so AESInputStream uses the same block size and padding byte.
	 */
	static int BLOCKSIZE = 32;
	static char PADDINGCHAR = 0x20;

	private OutputStream outputStream;
	private String securityKey;
	private int count = 0;
	private byte[] buffer = new byte[BLOCKSIZE];
	private int padding;

	public AESOutputStream(OutputStream aOutStream, String aSecurityKey) {
		outputStream = aOutStream;
		securityKey = toCorrectSizedKey(aSecurityKey);
	}

	private byte[] encryptAES(String key, byte[] data) throws InvalidKeyException {
		IBlockCipher cipher = CipherFactory.getInstance("AES");
		Map<Object, Object> attributes = new HashMap<Object, Object>();

		attributes.put(IBlockCipher.CIPHER_BLOCK_SIZE, BLOCKSIZE);
		attributes.put(IBlockCipher.KEY_MATERIAL, key.getBytes());
		byte[] ct = new byte[data.length];

		cipher.init(attributes);
		int bs = cipher.currentBlockSize();
		for (int i = 0; i < data.length; i += bs) {
			cipher.encryptBlock(data, i, ct, i);
		}
		return ct;
	}

	/**
	 * Fills buffer from count to the end with the padding byte and returns how many were added,
	 * e.g. count 27 gives 5.
	 */
	private int toValidBlockSize(byte[] b) {
		int missing = BLOCKSIZE - count;

		if (missing != 0) {
			for (int i = count; i < BLOCKSIZE; i++) b[i] = (byte) PADDINGCHAR;
		}
		return missing;
	}

	private String toCorrectSizedKey(String aKey) {
		StringBuffer correctKey = new StringBuffer(aKey);

		while (correctKey.length() < BLOCKSIZE) {
			correctKey.append("#*+-");
		}
		correctKey.setLength(BLOCKSIZE);
		return correctKey.toString();
	}

	public final byte[] encrypt(String key, byte[] message) throws InvalidKeyException {
		return encryptAES(key, message);
	}

	public void write(byte[] aBuffer, int aOffset, int aLen) throws IOException {
		if (aBuffer == null) {
			throw (new IOException("no buffer"));
		}
		if (aOffset < 0 || aLen < 0 || (aOffset + aLen) > aBuffer.length) {
			throw (new IndexOutOfBoundsException());
		}
		if (aLen == 0) {
			return;
		}
		int rd = 0;

		// Finishes a partly filled block byte by byte; write(int) flushes it and resets count to
		// 0, which ends the loop.
		while (count != 0 && rd < aLen) {
			write(aBuffer[aOffset + rd++]);
		}

		if (rd < aLen) {
			int rest = aLen - rd;
			// The largest whole-block prefix is encrypted in one call, e.g. 70 remaining bytes
			// give 64; with fewer than 32 bytes this is an empty array.
			int longBlock = rest - (rest % BLOCKSIZE);
			byte[] longBuffer = new byte[longBlock];

			System.arraycopy(aBuffer, aOffset + rd, longBuffer, 0, longBlock);
			try {
				byte[] enc = encrypt(securityKey, longBuffer);
				outputStream.write(enc);
				rest -= longBlock;
				// The leftover bytes, fewer than BLOCKSIZE, start a new buffered block.
				for (int i = 0; i < rest; i++) {
					write(aBuffer[aOffset + rd + longBlock + i]);
				}
			} catch (InvalidKeyException e) {
				throw new IOException("invalid security key", e);
			}
		}
	}

	public void write(int b) throws IOException {
		try {
			buffer[count++] = (byte) b;
			if (count % BLOCKSIZE == 0) {
				byte[] enc = encrypt(securityKey, buffer);
				outputStream.write(enc);
				count = 0;
			}
		} catch (InvalidKeyException e) {
			throw new IOException(e);
		}
	}

	public void close() throws IOException {
		Throwable t = null;

		try {
			try {
				// Only a partial block needs padding; when the data length is a multiple of 32,
				// padding stays 0. The finally closes the wrapped stream even if encryption or
				// writing fails.
				if (count % BLOCKSIZE != 0) {
					padding = toValidBlockSize(buffer);
					byte[] enc = encrypt(securityKey, buffer);
					outputStream.write(enc);
					count = 0;
				}
			} finally {
				outputStream.close();
			}
		} catch (Throwable th) {
			t = th;
		}
		super.close();
		if (t != null) throw new IOException(t);
	}

	public int getPadding() {
		return padding;
	}
}
