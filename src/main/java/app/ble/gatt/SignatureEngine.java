/*
 * Wraps a BouncyCastle signer chosen by a mode byte and drives it for signing and verifying. init
 * checks the key, exports its parameters into the signer and sets initialized; every data method
 * then checks that flag. Most modes use the update, signFinal and verifyFinal path. Mode 0xD1 sets
 * raw and follows a message-recovery path instead: signFinalWithLength signs and reports a
 * recovered length, while prepare stores a signature in buffer for a later verify. After each sign
 * or verify the signer is reset while the key stays set.
 */
package app.ble.gatt;

import org.bouncycastle.crypto.signers.DSADigestSigner;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.ISO9796d2Signer;
import org.bouncycastle.crypto.signers.RSADigestSigner;

import java.lang.reflect.Field;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.SignerWithRecovery;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;

import org.bouncycastle.crypto.engines.RSAEngine;

public class SignatureEngine extends SignatureBase {

	public Signer engine;
	public Key key;
	public boolean initialized;
	public byte mode;
	public boolean raw;
	public byte[] buffer;

	/**
	 * Each known mode maps to one signer and digest; any other mode gives status 3, and only 0xD1
	 * sets raw, even though it builds the same signer as 0x09.
	 */
	public SignatureEngine(byte mode) {
		this.mode = mode;
		this.raw = false;
		switch (mode) {
			case 0x11:
				engine = new DSADigestSigner(new ECDSASigner(), new SHA1Digest());
				break;
			case 0x18:
				engine = new DSADigestSigner(new ECDSASigner(), new SHA256Digest());
				break;
			case 0x09:
				engine = new ISO9796d2Signer(new RSAEngine(), new SHA1Digest());
				break;
			case 0x0A:
				engine = new RSADigestSigner(new SHA1Digest());
				break;
			case 0x0B:
				engine = new RSADigestSigner(new MD5Digest());
				break;
			case 0x0C:
				engine = new ISO9796d2Signer(new RSAEngine(), new RIPEMD160Digest());
				break;
			case 0x0D:
				engine = new RSADigestSigner(new RIPEMD160Digest());
				break;
			case (byte) 0xD1:
				engine = new ISO9796d2Signer(new RSAEngine(), new SHA1Digest());
				this.raw = true;
				break;
			default:
				CryptoException.throwIt((short) 3);
		}
	}

	@Override
	public void init(Key key, byte direction) throws CryptoException {
		// The null check must come before isComplete to avoid a NullPointerException. Missing or
		// incomplete keys give status 2; a key of the wrong kind for the mode (EC for the ECDSA modes
		// 0x11 and 0x18, RSA for the others) gives status 1.
		if (key == null) CryptoException.throwIt((short) 2);
		if (!key.isComplete()) CryptoException.throwIt((short) 2);
		if (!(mode == 0x11 || mode == 0x18 ? key instanceof EcKeyExchange : key instanceof RsaKeyExchange)) CryptoException.throwIt((short) 1);
		// A direction of 1 sets up signing and any other value sets up verification.
		engine.init(direction == 1,
					((ParameterizedKey) key).exportKeyPair());
		// The key is recorded only after the signer has accepted its parameters.
		this.key = key;
		initialized = true;
	}

	@Override
	public void initData(Key key, byte direction, byte[] data, short offset, short length) throws CryptoException {
		// Initialising with extra data is always refused with status 1.
		CryptoException.throwIt((short) 1);
	}

	@Override
	public byte getMode() {
		return mode;
	}

	@Override
	public void update(byte[] source, short sourceOffset, short sourceLength) throws CryptoException {
		if (!initialized) CryptoException.throwIt((short) 4);
		engine.update(source, sourceOffset, sourceLength);
	}

	@Override
	public short getLength() throws CryptoException {
		if (!initialized) CryptoException.throwIt((short) 4);
		if (!key.isComplete()) CryptoException.throwIt((short) 2);
		int length = 0;
		// RSA modes return the key size in bytes, so a 1024-bit key gives 128. The ECDSA modes
		// take two halves of the key size plus 8 bytes, so a 256-bit key gives (512 >> 3) + 8 =
		// 72.
		switch (mode) {
			case 0x09:
				length = key.getSize() >> 3;
				break;
			case 0x11:
			case 0x18:
				length = (((key.getSize() * 2) >> 3) + 8);
				break;
			case 0x0A:
				length = key.getSize() >> 3;
				break;
			case 0x0B:
				length = key.getSize() >> 3;
				break;
			case 0x0C:
				length = key.getSize() >> 3;
				break;
			case 0x0D:
				length = key.getSize() >> 3;
				break;
		}
		return (short) length;
	}

	public short sign(byte[] source, short sourceOffset, short sourceLength, byte[] outputResult, short outputOffset) throws CryptoException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public short prepare(byte[] source, short sourceOffset, short sourceLength) throws CryptoException {
		int length = -1;
		// The raw check comes before the initialized check, so a non-raw engine gets status 5 even
		// when uninitialised.
		if (!raw) CryptoException.throwIt((short) 5);
		if(!initialized) CryptoException.throwIt((short) 4);
		// The input is kept in buffer as the signature; verify later checks against this copy.
		buffer = ArrayAllocator.makeTransientByteArray(sourceLength, (byte) 1);
		ArrayUtil.arrayCopyNonAtomic(source, sourceOffset, buffer, (short)0, sourceLength);
		try {
			((SignerWithRecovery) engine).updateWithRecoveredMessage(buffer);
			length = ((SignerWithRecovery) engine).getRecoveredMessage().length;
		} catch (Exception ex) {
			CryptoException.throwIt((short) 1);
		}
		return (short) length;
	}

	@Override
	public short signFinal(byte[] source, short sourceOffset, short sourceLength, byte[] outputResult, short outputOffset) throws CryptoException {
		int length = -1;
		// Raw mode is turned away here with status 5 and must use signFinalWithLength.
		if (raw) CryptoException.throwIt((short) 5);
		if(!initialized) CryptoException.throwIt((short) 4);
		// The final chunk goes through update like any other, so earlier update calls and this
		// source form one message.
		engine.update(source, sourceOffset, sourceLength);
		try {
			byte[] result = engine.generateSignature();
			// outputResult needs room for the whole signature from outputOffset, for example 128
			// bytes with a 1024-bit RSA key.
			ArrayUtil.arrayCopyNonAtomic(result, (short) 0, outputResult, outputOffset, (short) result.length);
			length = result.length;
		} catch (org.bouncycastle.crypto.CryptoException ex) {
			CryptoException.throwIt((short) 5);
		} catch (DataLengthException ex) {
			CryptoException.throwIt((short) 1);
		} finally {
			// The reset in finally clears the message state even when signing fails, so the next
			// call starts a new message with the same key.
			engine.reset();
		}
		return (short) length;
	}
	
	public short signFinalWithLength(byte[] source, short sourceOffset, short sourceLength, byte[] outputResult, short outputOffset,
			 short[] rawLengthOut, short rawIndexOut) throws CryptoException {
		int length = -1;
		if (!raw) CryptoException.throwIt((short) 5);
		if(!initialized) CryptoException.throwIt((short) 4);
		engine.update(source, sourceOffset, sourceLength);
		try {
			byte[] result = engine.generateSignature();
			ArrayUtil.arrayCopyNonAtomic(result, (short) 0, outputResult, outputOffset, (short) result.length);
			short keySize = key.getSize();
			// The message length is only reachable through the signer's private field
			Field f = engine.getClass().getDeclaredField("messageLength");
			f.setAccessible(true);
			int messageLength = f.getInt(engine);
			int rawLength = messageLength;
			// The 20 matches the size of the SHA-1 digest this mode uses, and bits beyond the key
			// size are taken off the recovered length. With a 1024-bit key and 120 message bytes,
			// 8 × 140 + 16 + 4 − 1024 = 116, so (116 + 7) / 8 = 15 bytes come off and 105 is
			// reported. With 10 message bytes diff is negative and the full 10 is reported.
			int diff = (8 * (rawLength + 20) + 8 * 2 + 4 - keySize);
			if (diff > 0)
			{
				int maskLength = ((diff + 7) / 8);
				rawLength -= (maskLength);
			}
			// The adjusted length goes into the caller's array, while the return value stays the
			// signature length.
			rawLengthOut[rawIndexOut] = (short) rawLength;
			length = result.length;
		} catch (org.bouncycastle.crypto.CryptoException ex) {
			CryptoException.throwIt((short) 5);
		} catch (DataLengthException ex) {
			CryptoException.throwIt((short) 1);
		} catch (Exception ex) {
			// Any other failure, including the reflective field access, gives status 5.
			CryptoException.throwIt((short) 5);
		} finally {
			engine.reset();
		}
		return (short) length;
	}

	public void verifyUnsupported(byte[] source, short sourceOffset, short sourceLength, byte[] signature, short signatureOffset, short signatureLength) throws CryptoException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public boolean verify(byte[] source, short sourceOffset, short sourceLength) throws CryptoException {
		if (!raw) CryptoException.throwIt((short) 5);
		// Verifying needs a signature stored earlier by prepare.
		if(buffer == null) CryptoException.throwIt((short) 5);
		if(!initialized) CryptoException.throwIt((short) 4);
		engine.update(source, sourceOffset, sourceLength);
		// buffer is not cleared, so later calls check against the same stored signature until
		// prepare replaces it.
		boolean result = engine.verifySignature(buffer);
		engine.reset();
		return result;
	}

	@Override
	public boolean verifyFinal(byte[] source, short sourceOffset, short sourceLength, byte[] signature, short signatureOffset, short signatureLength) throws CryptoException {
		if (raw) CryptoException.throwIt((short) 5);
		if(!initialized) CryptoException.throwIt((short) 4);
		engine.update(source, sourceOffset, sourceLength);
		// The signature slice is copied into an array of exactly signatureLength bytes, because
		// verifySignature takes a whole array.
		byte[] extracted = new byte[signatureLength];
		ArrayUtil.arrayCopyNonAtomic(signature, signatureOffset, extracted, (short) 0, signatureLength);
		boolean result = engine.verifySignature(extracted);
		engine.reset();
		return result;
	}
}
