package app.ble.gatt;

import params.RsaParams;
import params.RsaKeyParams;

import org.bouncycastle.crypto.CipherParameters;

public class RsaKeyHolder extends RsaKeyExchange implements RsaKeyType {

	public BigValue modulus;
	public BigValue publicExponent;
	public BigValue prime1;
	public BigValue prime2;
	public BigValue privateExponent;

	public RsaKeyHolder(RsaKeyParams parameters) {
		// Only the public modulus and exponent reach the superclass; all five values are then
		// loaded through importKeyPair.
		super(new RsaParams(true, parameters.getPublicModulus(), parameters.getPublicExponent()));
		this.modulus = new BigValue();
		this.publicExponent = new BigValue();
		this.prime1 = new BigValue();
		this.prime2 = new BigValue();
		this.privateExponent = new BigValue();
		// Both constructors set key type 6.
		this.keyType = 6;
		importKeyPair(parameters);
	}

	/**
	 * Create a key without any loaded parameters
	 */
	public RsaKeyHolder(short size) {
		// All five values start unset, so isComplete stays false until each one has been read in.
		super(true, size);
		this.modulus = new BigValue();
		this.publicExponent = new BigValue();
		this.prime1 = new BigValue();
		this.prime2 = new BigValue();
		this.privateExponent = new BigValue();
		this.keyType = 6;
	}

	@Override
	public void readPrivateExponent(byte[] parameter, short offset, short length) throws StatusException {
		privateExponent.fromBytes(parameter, offset, length);
	}

	@Override
	public short writePrivateExponent(byte[] parameter, short offset) {
		return privateExponent.toBytes(parameter, offset);
	}

	@Override
	public void readPrime1(byte[] parameter, short offset, short length) throws StatusException {
		prime1.fromBytes(parameter, offset, length);
	}

	@Override
	public short writePrime1(byte[] parameter, short offset) {
		return prime1.toBytes(parameter, offset);
	}

	@Override
	public void readPrime2(byte[] parameter, short offset, short length) throws StatusException {
		prime2.fromBytes(parameter, offset, length);
	}

	@Override
	public short writePrime2(byte[] parameter, short offset) {
		return prime2.toBytes(parameter, offset);
	}

	@Override
	public void readPublicExponent(byte[] parameter, short offset, short length) throws StatusException {
		publicExponent.fromBytes(parameter, offset, length);
	}

	@Override
	public short writePublicExponent(byte[] parameter, short offset) {
		return publicExponent.toBytes(parameter, offset);
	}

	@Override
	public void readModulus(byte[] parameters, short offset, short length) throws StatusException {
		modulus.fromBytes(parameters, offset, length);
	}

	@Override
	public short writeModulus(byte[] parameters, short offset) {
		return modulus.toBytes(parameters, offset);
	}

	@Override
	public CipherParameters exportKeyPair() {
		// An incomplete key fails with status 2 before any value is read.
		if (!isComplete()) StatusException.throwStatus((short) 2);
		return new RsaKeyParams(modulus.getValue().multiply(publicExponent.getValue()),
								null,
								null,
								modulus.getValue(),
								publicExponent.getValue(), 
								prime1.getValue(),
								prime2.getValue(),
								privateExponent.getValue());
	}

	@Override
	public boolean isComplete() {
		// The key counts as complete only when all five values are set; a missing one blocks init
		// and export.
		return modulus.isSet()
			   && publicExponent.isSet()
			   && prime1.isSet()
			   && prime2.isSet()
			   && privateExponent.isSet();
	}

	@Override
	public void resetKeys() {
		// Clearing the superclass and all five values makes isComplete false again.
		super.resetKeys();
		modulus.reset();
		publicExponent.reset();
		prime1.reset();
		prime2.reset();
		privateExponent.reset();
	}

	@Override
	public void importKeyPair(CipherParameters keyPair) {
		// Any parameter type other than RsaKeyParams fails here with a ClassCastException.
		modulus.setValue(((RsaKeyParams) keyPair).getModulus());
		publicExponent.setValue(((RsaKeyParams) keyPair).getExponent());
		prime1.setValue(((RsaKeyParams) keyPair).getPrime1());
		prime2.setValue(((RsaKeyParams) keyPair).getPrime2());
		privateExponent.setValue(((RsaKeyParams) keyPair).getPrivateExponent());
	}
}
