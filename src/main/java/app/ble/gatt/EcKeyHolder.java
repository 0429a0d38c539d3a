/*
 * Holds the private scalar of an elliptic-curve key in one value container, while the curve domain
 * itself comes from the parent class through buildCurve. The key can be filled from a private-key
 * parameter object or from bytes through readCurve, and exportKeyPair rebuilds a private-key
 * parameter object once isComplete holds.
 */
package app.ble.gatt;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

import org.bouncycastle.crypto.CipherParameters;

public class EcKeyHolder extends EcKeyExchange implements EcKeyType{

	public ValueContainer curve;

	/**
	 * The private value D is stored only after curve exists, since importKeyPair writes into it.
	 */
	public EcKeyHolder(ECPrivateKeyParameters parameter) {
		super(parameter);
		curve = new ValueContainer();
		importKeyPair(parameter);
	}
	
	public EcKeyHolder(byte curveType, short keySize) {
		super(curveType, keySize);
		curve = new ValueContainer();
	}

	@Override
	public short writeCurve(byte[] output, short outOffset) throws CryptoException {
		return curve.getBytes(output, outOffset);
	}

	@Override
	public void readCurve(byte[] curve, short offset, short length) throws CryptoException {
		this.curve.setBytes(curve, offset, length);
	}

	@Override
	public CipherParameters exportKeyPair() {
		if (!isComplete()) CryptoException.throwIt((short) 2);
		// Only the stored scalar comes from this class; the domain parameters are built fresh by
		// buildCurve on each export.
		return new ECPrivateKeyParameters(curve.getBigInteger(), buildCurve());
	}
	
	@Override
	public boolean isComplete(){
		// Both the parent's readiness and a stored scalar are needed.
		return isReady() && curve.isInitialized();
	}

	@Override
	public void resetKeys() {
		super.resetKeys();
		curve.clear();
	}

	@Override
	public void importKeyPair(CipherParameters keyPair) {
		curve.setBigInteger(((ECPrivateKeyParameters)keyPair).getD());
	}
}
