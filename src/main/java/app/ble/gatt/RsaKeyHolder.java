/*
 * Holds the five components of an RSA private key in value containers: modulus, public exponent,
 * both primes and the private exponent. They are filled either all at once from a CRT private-key
 * parameter object or one by one through the read methods, and the write methods copy them back
 * out as bytes. exportKeyPair needs all five to be set and derives the remaining CRT values from
 * them. resetKeys clears them together with the parent's state.
 */
package app.ble.gatt;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

import org.bouncycastle.crypto.CipherParameters;

public class RsaKeyHolder extends RsaKeyExchange implements RsaKeyType {

	public ValueContainer modulus;
	public ValueContainer publicExponent;
	public ValueContainer prime1;
	public ValueContainer prime2;
	public ValueContainer privateExponent;

	public RsaKeyHolder(RSAPrivateCrtKeyParameters parameters) {
		// The parent receives only the public half, modulus and public exponent, flagged as
		// private; the private components are kept in the containers below.
		super(new RSAKeyParameters(true, parameters.getModulus(), parameters.getPublicExponent()));
		this.modulus = new ValueContainer();
		this.publicExponent = new ValueContainer();
		this.prime1 = new ValueContainer();
		this.prime2 = new ValueContainer();
		this.privateExponent = new ValueContainer();
		// Both constructors set keyType to 6 after creating every container.
		this.keyType = 6;
		importKeyPair(parameters);
	}

	/**
	 * Create a key without any loaded parameters
	 */
	public RsaKeyHolder(short size) {
		// Nothing is loaded here, so isComplete stays false until all five containers are filled
		// by read calls.
		super(true, size);
		this.modulus = new ValueContainer();
		this.publicExponent = new ValueContainer();
		this.prime1 = new ValueContainer();
		this.prime2 = new ValueContainer();
		this.privateExponent = new ValueContainer();
		this.keyType = 6;
	}

	@Override
	public void readPrivateExponent(byte[] parameter, short offset, short length) throws CryptoException {
		// Each read method copies length bytes starting at offset into one container, and each
		// write method copies that container to the given offset, returning whatever getBytes
		// returns.
		privateExponent.setBytes(parameter, offset, length);
	}

	@Override
	public short writePrivateExponent(byte[] parameter, short offset) {
		return privateExponent.getBytes(parameter, offset);
	}

	@Override
	public void readPrime1(byte[] parameter, short offset, short length) throws CryptoException {
		prime1.setBytes(parameter, offset, length);
	}

	@Override
	public short writePrime1(byte[] parameter, short offset) {
		return prime1.getBytes(parameter, offset);
	}

	@Override
	public void readPrime2(byte[] parameter, short offset, short length) throws CryptoException {
		prime2.setBytes(parameter, offset, length);
	}

	@Override
	public short writePrime2(byte[] parameter, short offset) {
		return prime2.getBytes(parameter, offset);
	}

	@Override
	public void readPublicExponent(byte[] parameter, short offset, short length) throws CryptoException {
		publicExponent.setBytes(parameter, offset, length);
	}

	@Override
	public short writePublicExponent(byte[] parameter, short offset) {
		return publicExponent.getBytes(parameter, offset);
	}

	@Override
	public void readModulus(byte[] parameters, short offset, short length) throws CryptoException {
		modulus.setBytes(parameters, offset, length);
	}

	@Override
	public short writeModulus(byte[] parameters, short offset) {
		return modulus.getBytes(parameters, offset);
	}

	@Override
	public CipherParameters exportKeyPair() {
		if (!isComplete()) CryptoException.throwIt((short) 2);
		// dP, dQ and qInv are recomputed from d, p and q on each export rather than stored; for
		// example p = 11, q = 3, d = 7 gives dP = 7 mod 10 = 7, dQ = 7 mod 2 = 1 and qInv = 4,
		// since 3 × 4 = 12 ≡ 1 mod 11.
		return new RSAPrivateCrtKeyParameters(modulus.getBigInteger(),
								publicExponent.getBigInteger(),
								privateExponent.getBigInteger(),
								prime1.getBigInteger(),
								prime2.getBigInteger(), 
								privateExponent.getBigInteger().mod(prime1.getBigInteger().subtract(BigInteger.ONE)),
								privateExponent.getBigInteger().mod(prime2.getBigInteger().subtract(BigInteger.ONE)),
								prime2.getBigInteger().modInverse(prime1.getBigInteger()));
	}

	@Override
	public boolean isComplete() {
		// Only the five containers are checked; a single missing component makes the key
		// incomplete.
		return modulus.isInitialized()
			   && publicExponent.isInitialized()
			   && prime1.isInitialized()
			   && prime2.isInitialized()
			   && privateExponent.isInitialized();
	}

	@Override
	public void resetKeys() {
		// After the parent is reset every container is cleared, so isComplete is false until all
		// five are loaded again.
		super.resetKeys();
		modulus.clear();
		publicExponent.clear();
		prime1.clear();
		prime2.clear();
		privateExponent.clear();
	}

	@Override
	public void importKeyPair(CipherParameters keyPair) {
		// Any parameter type other than RSAPrivateCrtKeyParameters fails here with a ClassCastException.
		modulus.setBigInteger(((RSAPrivateCrtKeyParameters) keyPair).getModulus());
		// Each component is read from the same cast object, so a partly filled holder is possible
		// only if a getter throws.
		publicExponent.setBigInteger(((RSAPrivateCrtKeyParameters) keyPair).getPublicExponent());
		prime1.setBigInteger(((RSAPrivateCrtKeyParameters) keyPair).getP());
		prime2.setBigInteger(((RSAPrivateCrtKeyParameters) keyPair).getQ());
		privateExponent.setBigInteger(((RSAPrivateCrtKeyParameters) keyPair).getExponent());
	}
}
