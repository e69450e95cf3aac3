/*
 * Decrypts a stream written by AESOutputStream, returning the plaintext without the trailing
 * padding. The caller must pass the padding count that the writer reported. One ciphertext block
 * is always read ahead into previewBlock, and hitting end of input while filling it sets
 * lastBlock. That tells the reader that the block just decrypted into buffer is the final one and
 * may end in padding. Single-byte read() serves bytes from buffer with count as the position. Bulk
 * read() aligns to a block boundary through read(), then decrypts whole blocks straight from the
 * source.
 */
package de.welreren.eoms.input.service.request.submit.internal.data.stream;

import gnu.crypto.cipher.CipherFactory;
import gnu.crypto.cipher.IBlockCipher;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Map;

public class AESInputStream extends InputStream {
	/**
	 * Block size and padding byte are taken from the writer so both sides stay in step.
	 */
	private static int BLOCKSIZE = AESOutputStream.BLOCKSIZE;
	private static char PADDINGCHAR = AESOutputStream.PADDINGCHAR;

	private InputStream inputStream;
	private String securityKey;
	/**
	 * Number of trailing padding bytes in the final block, as reported by
	 * AESOutputStream.getPadding(); bytes from index BLOCKSIZE - padding onward in that block are
	 * checked and never returned.
	 */
	private int padding;

	/**
	 * Position inside the decrypted block in buffer; it is reset to 0 after the block's last byte,
	 * so 0 means "at a block boundary".
	 */
	private int count = 0;
	private byte[] buffer = new byte[BLOCKSIZE];
	private boolean lastBlock = false;
	/**
	 * One ciphertext block read ahead of the block being served; null until the first read.
	 */
	private byte[] previewBlock = null;

	public AESInputStream(InputStream aInStream, String aSecurityKey, int aPadding) {
		inputStream = aInStream;
		securityKey = toCorrectSizedKey(aSecurityKey);
		padding = aPadding;
	}

	/**
	 * Repeats a fixed filler until the key reaches BLOCKSIZE characters, then truncates, so any
	 * key including the empty string becomes exactly 32 characters.
	 */
	private String toCorrectSizedKey(String aKey) {
		StringBuffer correctKey = new StringBuffer(aKey);

		while (correctKey.length() < BLOCKSIZE) {
			correctKey.append("#*+-");
		}
		correctKey.setLength(BLOCKSIZE);
		return correctKey.toString();
	}

	/**
	 * Builds a fresh cipher per call and decrypts in steps of the cipher's block size; data is
	 * expected to be a whole number of blocks, and the result has the same length as the input.
	 */
	private byte[] decryptAES(String key, byte[] data) throws InvalidKeyException {
		IBlockCipher cipher = CipherFactory.getInstance("AES");
		Map<Object, Object> attributes = new HashMap<Object, Object>();

		attributes.put(IBlockCipher.CIPHER_BLOCK_SIZE, BLOCKSIZE);
		attributes.put(IBlockCipher.KEY_MATERIAL, key.getBytes());
		byte[] cpt = new byte[data.length];
		cipher.init(attributes);
		int bs = cipher.currentBlockSize();
		for (int i = 0; i < data.length; i += bs) {
			cipher.decryptBlock(data, i, cpt, i);
		}
		return cpt;
	}

	public final byte[] decrypt(String key, byte[] message) throws InvalidKeyException {
		return decryptAES(key, message);
	}

	public int read(byte[] aBuffer, int aOffset, int aLen) throws IOException {
		if (aBuffer == null) {
			throw (new IOException("no buffer"));
		}
		if (aOffset < 0 || aLen < 0 || (aOffset + aLen) > aBuffer.length) {
			throw (new IndexOutOfBoundsException());
		}
		if (aLen == 0) {
			return 0;
		}
		// At a block boundary after the final block, nothing is left.
		if (lastBlock && count % BLOCKSIZE == 0) {
			return -1;
		}

		int rd = 0;

		// Drains the rest of a partly consumed block one byte at a time so the bulk path below
		// starts on a block boundary.
		while (count != 0 && rd < aLen) {

			int c = read();

			if (c == -1) {
				if (rd == 0) {
					return -1;
				}
				return rd;
			}
			aBuffer[aOffset + rd++] = (byte) c;
		}

		if ((lastBlock && count % BLOCKSIZE == 0)) return rd;
		if (rd < aLen) {
			int rest = aLen - rd;
			int readFromPreview = 0;
			if (previewBlock != null) {
				try {
					// The look-ahead block is decrypted first because its ciphertext has already
					// been taken from the source; with a short request only rest bytes are copied
					// and count = rest leaves the remainder in buffer for later calls.
					buffer = decrypt(securityKey, previewBlock);
					if (rest < BLOCKSIZE) {
						System.arraycopy(buffer, 0, aBuffer, aOffset + rd, rest);
						rd += rest;
						count = rest;
						readFromPreview = rest;
						rest = 0;
					} else {
						System.arraycopy(buffer, 0, aBuffer, aOffset + rd, BLOCKSIZE);
						rd += BLOCKSIZE;
						readFromPreview = BLOCKSIZE;
						rest -= BLOCKSIZE;
					}
				} catch (InvalidKeyException e) {
					throw new IOException(e);
				}
			}
			// Only whole blocks are read in bulk, e.g. rest 70 gives 64 bytes; the remaining 6 are
			// served by read() at the end.
			int longBlock = rest - (rest % BLOCKSIZE);

			int rdLong = 0;
			int len = 0;
			byte[] enc = new byte[longBlock];

			for (; rdLong < enc.length; rdLong += len) {
				len = inputStream.read(enc, rdLong, enc.length - rdLong);
				if (len < 1) {
					break;
				}
			}
			if ((rdLong % BLOCKSIZE) != 0) {
				throw new IOException("AESInputStream not valid");
			}
			// A short read means the source is exhausted, so the decrypted bytes end with the
			// final block; otherwise the next block is read ahead.
			if (rdLong < longBlock) {
				lastBlock = true; // maybe not fully filled
			} else {
				readPreviewBlock();
			}
			if (rdLong > 0) {
				byte[] encRead = new byte[rdLong];
				System.arraycopy(enc, 0, encRead, 0, rdLong);
				try {
					byte[] longBuffer = decrypt(securityKey, encRead);

					if (lastBlock) {
						// check padding
						for (int j = rdLong - padding; j < rdLong; j++) {
							if (longBuffer[j] != PADDINGCHAR) {
								throw new IOException("padding error");
							}
						}
						rdLong -= padding;
					}
					System.arraycopy(longBuffer, 0, aBuffer, aOffset + rd, rdLong);
					rd += rdLong;
				} catch (InvalidKeyException e) {
					throw new IOException(e);
				}
			}
			else if (readFromPreview>0 && lastBlock) {
				// Only the look-ahead block was copied and it was final: readPadding counts how
				// many copied bytes fall into padding, e.g. 32 - 32 + 5 = 5, while 20 copied bytes
				// give -7 and no check.
				int readPadding = readFromPreview-BLOCKSIZE+padding;

				for (int j = 0; j < readPadding; j++) {
					if (aBuffer[aOffset+rd-readPadding+j ] != PADDINGCHAR) {
						throw new IOException("padding error");
					}
				}
				if (readPadding>0) rd-=readPadding;
			}
			if (len < 0) {
				if (rd == 0) {
					return -1;
				}
				return rd;
			}

		}
		// Guards the arithmetic above against having produced more bytes than requested.
		if (rd > aLen) {
			throw new RuntimeException("internal read error" + rd + ">" + aLen);
		}

		while (rd < aLen) {
			int c = read();
			if (c == -1) {
				if (rd == 0) {
					return -1;
				}
				return rd;
			}
			aBuffer[aOffset + rd++] = (byte) c;
		}
		return rd;
	}

	public int read() throws IOException {
		int b = -1;
		try {
			// At a boundary the look-ahead block becomes the current block and the next one is
			// read ahead; an empty source ends the stream at once.
			if (count % BLOCKSIZE == 0) {
				if (lastBlock) return b;
				count = 0;
				if (previewBlock == null) {
					readPreviewBlock();
					if (lastBlock)
						return b;
				}
				buffer = decrypt(securityKey, previewBlock);
				readPreviewBlock();
			}
			// Once the final block reaches its padding, e.g. count 27 with padding 5, bytes 27..31
			// must all be the padding byte, and end of stream is reported.
			if (lastBlock && count >= BLOCKSIZE - padding) {
				for (int j = count; j < BLOCKSIZE; j++) {
					if (buffer[j] != PADDINGCHAR) {
						throw new IOException("padding error");
					}
				}
				return b;
			}
			b = buffer[count++];
			if (count % BLOCKSIZE == 0) count = 0;
			// Converts the signed byte to the 0..255 range that InputStream requires, e.g. -1
			// becomes 255.
			if (b >= 0) return b;
			return 256 + b;
		} catch (InvalidKeyException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Fills previewBlock completely; a partial block cannot be valid ciphertext and is rejected.
	 * When a full block is read, the last len is positive and lastBlock stays false; only a read
	 * of zero bytes marks the end.
	 */
	private void readPreviewBlock() throws IOException {
		int len = -1;
		int rd = 0;

		if (previewBlock == null) previewBlock = new byte[BLOCKSIZE];
		for (; rd < previewBlock.length; rd += len) {
			len = inputStream.read(previewBlock, rd, previewBlock.length - rd);
			if (len < 1) {
				break;
			}
		}
		if (rd != BLOCKSIZE && rd > 0) {
			throw new IOException("AESInputStream not valid");
		}
		if (len < 1) {
			lastBlock = true;
		}
	}

	/**
	 * Closes the source even if it throws, then rethrows its failure wrapped in an IOException.
	 */
	public void close() throws IOException {
		Throwable t = null;

		try {
			inputStream.close();
		} catch (Throwable th) {
			t = th;
		}
		super.close();
		if (t != null) throw new IOException(t);
	}
}
