package app.ble.gatt;

import params.EcKeyParams;

import org.bouncycastle.crypto.CipherParameters;

public class EcKeyHolder extends EcKeyExchange implements EcKeyType{

	public BigValue curve;

	public EcKeyHolder(EcKeyParams parameter) {
		super(parameter);
		curve = new BigValue();
		// Only the curve is copied here; the remaining parameters come from the superclass
		// constructor.
		importKeyPair(parameter);
	}
	
	public EcKeyHolder(byte curveType, short keySize) {
		super(curveType, keySize);
		// The curve starts unset, so isComplete stays false until readCurve is called.
		curve = new BigValue();
	}

	@Override
	public short writeCurve(byte[] output, short outOffset) throws StatusException {
		return curve.toBytes(output, outOffset);
	}

	@Override
	public void readCurve(byte[] curve, short offset, short length) throws StatusException {
		this.curve.fromBytes(curve, offset, length);
	}

	@Override
	public CipherParameters exportKeyPair() {
		if (!isComplete()) StatusException.throwStatus((short) 2);
		return new EcKeyParams(curve.getValue(), buildCurve());
	}
	
	@Override
	public boolean isComplete(){
		// Both the superclass state and the curve must be set.
		return isReady() && curve.isSet();
	}

	@Override
	public void resetParameters() {
		super.resetParameters();
		// Clearing the curve makes isComplete false.
		curve.reset();
	}

	@Override
	public void importKeyPair(CipherParameters keyPair) {
		curve.setValue(((EcKeyParams)keyPair).getCurve());
	}
}
