/*
 * Holds the domain parameters of an elliptic curve key as separate byte-valued fields, filled from
 * a named curve, from library key parameters, or piece by piece through the update and finish
 * accessors. loadParameters splits library parameters into these fields, and buildCurve
 * reassembles them into a prime-field or binary-field curve once isReady holds. createGenerator
 * uses the rebuilt curve when all parts are present and otherwise falls back to the named curve
 * chosen by keyType and keySize. resetKeys clears every part, which sends later generation back to
 * that named curve.
 */
package app.ble.gatt;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.math.ec.ECCurve;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.KeyGenerationParameters;



public abstract class EcKeyExchange extends AsymmetricKeyBase
  implements EcKeyAccess
{
  /**
   * Tracks whether setCofactor has run; until then getCofactor fails with code 2, even though
   * cofactor itself reads 0.
   */
  public boolean cofactorSet;
  /**
   * k1, k2 and k3 are the exponents of the reduction polynomial; they are used only when a
   * binary-field curve is built.
   */
  public short k1;
  public short cofactor;
  public short k3;
  public short k2;
  public ValueContainer coefficientA = new ValueContainer();
  public ValueContainer coefficientB = new ValueContainer();
  public ValueContainer basePoint = new ValueContainer();
  public ValueContainer order = new ValueContainer();
  public ValueContainer fieldPrime = new ValueContainer();

  public EcKeyExchange(byte paramByte, short paramShort)
  {
    this.keySize = paramShort;
    this.keyType = paramByte;
    loadParameters(curveParams(paramByte, paramShort));
  }

  public EcKeyExchange(ECKeyParameters paramResourceWrapper)
  {
    boolean isPrivateKey = paramResourceWrapper.isPrivate();
    boolean binaryField = paramResourceWrapper.getParameters().getCurve() instanceof ECCurve.F2m;
    // Public keys get type 11 on a prime field and 9 on a binary field; private keys get 12 and 10
    // respectively.
    this.keyType = (isPrivateKey ? (binaryField ? (byte)10 : (byte)12) : (binaryField ? (byte)9 : (byte)11));
    // keySize is the curve's field size in bits; for example, a secp256r1 key yields 256.
    this.keySize = ((short)paramResourceWrapper.getParameters().getCurve().getFieldSize());
    loadParameters(paramResourceWrapper.getParameters());
  }

  // Picks the named curve for a key size: prime-field types (11, 12) use secp, binary-field types (9, 10) use sect
  public static ECDomainParameters curveParams(byte paramByte, short paramShort)
  {
    String str;
    switch (paramShort)
    {
    case 112:
    case 128:
    case 160:
    case 192:
    case 256:
      if ((paramByte != 12) & (paramByte != 11))
        CryptoException.throwIt((short) 1);
      str = "secp" + paramShort + "r1";
      break;
    case 113:
    case 131:
    case 163:
    case 193:
      if ((paramByte != 10) & (paramByte != 9))
        CryptoException.throwIt((short) 1);
      str = "sect" + paramShort + "r1";
      break;
    default:
      CryptoException.throwIt((short) 1);
      str = "";
    }
    // For example, type 12 with size 256 resolves "secp256r1", while type 12 with size 163 is
    // refused because 163 is listed only for binary-field types.
    X9ECParameters localCurveSpec = ECNamedCurveTable.getByName(str);
    return new ECDomainParameters(localCurveSpec.getCurve(), localCurveSpec.getG(), localCurveSpec.getN(), localCurveSpec.getH(), localCurveSpec.getSeed());
  }

  public static KeyGenerationParameters createEcGenerator(byte paramByte, short paramShort, SecureRandom paramSecureRandom)
  {
    // Type byte 5 selects a prime-field curve; every other value selects a binary-field curve. So
    // (5, 192) gives secp192r1, and (4, 192) is refused because 192 is not a binary-field size.
    int i = paramByte == 5 ? 11 : 9;
    return new ECKeyGenerationParameters(curveParams((byte)i, paramShort), paramSecureRandom);
  }

  @Override
  public void updateBasePoint(byte[] paramArrayOfByte, short paramShort1, short paramShort2)
    throws CryptoException
  {
    // Despite its name, this stores the field prime, which finishCoefficientA reads back.
    this.fieldPrime.setBytes(paramArrayOfByte, paramShort1, paramShort2);
  }

  @Override
  public short getCofactor()
    throws CryptoException
  {
    if (!this.cofactorSet)
      CryptoException.throwIt((short) 2);
    return this.cofactor;
  }

  @Override
  public void updateCoefficientB(byte[] paramArrayOfByte, short paramShort1, short paramShort2)
    throws CryptoException
  {
    this.coefficientB.setBytes(paramArrayOfByte, paramShort1, paramShort2);
  }

  @Override
  public void setFieldDegree(short paramShort)
    throws CryptoException
  {
    // Sets k1 to the given degree and leaves k2 and k3 at zero.
    setPolyK(paramShort, (short)0, (short)0);
  }

  @Override
  public short finishCoefficientA(byte[] paramArrayOfByte, short paramShort)
    throws CryptoException
  {
    return this.fieldPrime.getBytes(paramArrayOfByte, paramShort);
  }

  public boolean isReady()
  {
    // Every part must be present and the cofactor set. In addition, either the field prime must be
    // set or the cofactor must be nonzero.
    return (this.coefficientA.isInitialized()) && (this.coefficientB.isInitialized()) && (this.basePoint.isInitialized()) && (this.order.isInitialized()) && (this.cofactorSet) && ((this.fieldPrime.isInitialized()) || (this.cofactor != 0));
  }

  @Override
  public void setCofactor(short paramShort)
  {
    this.cofactor = paramShort;
    this.cofactorSet = true;
  }

  @Override
  public short finishCoefficientB(byte[] paramArrayOfByte, short paramShort)
    throws CryptoException
  {
    return this.coefficientB.getBytes(paramArrayOfByte, paramShort);
  }

  @Override
  public void setPolyK(short paramShort1, short paramShort2, short paramShort3)
    throws CryptoException
  {
    this.k1 = paramShort1;
    this.k2 = paramShort2;
    this.k3 = paramShort3;
  }

  @Override
  public short finishBasePoint(byte[] paramArrayOfByte, short paramShort)
    throws CryptoException
  {
    return this.basePoint.getBytes(paramArrayOfByte, paramShort);
  }

  @Override
  public void updateOrder(byte[] paramArrayOfByte, short paramShort1, short paramShort2)
    throws CryptoException
  {
    // Despite its name, this stores coefficient A, which finishCoefficientC reads back.
    this.coefficientA.setBytes(paramArrayOfByte, paramShort1, paramShort2);
  }

  @Override
  public void updateBasePointY(byte[] paramArrayOfByte, short paramShort1, short paramShort2)
    throws CryptoException
  {
    // Despite its name, this stores the order, which finishBasePointY reads back.
    this.order.setBytes(paramArrayOfByte, paramShort1, paramShort2);
  }

  public final void loadParameters(ECDomainParameters paramEcDomainParams)
  {
    this.coefficientA.setBigInteger(paramEcDomainParams.getCurve().getA().toBigInteger());
    this.coefficientB.setBigInteger(paramEcDomainParams.getCurve().getB().toBigInteger());
    // The base point is kept in its uncompressed encoding, and buildCurve decodes it back into a
    // point on the rebuilt curve.
    this.basePoint.setByteArray(paramEcDomainParams.getG().getEncoded(false));
    this.order.setBigInteger(paramEcDomainParams.getN());
    // The cofactor is narrowed to a short; for example, the named binary curves here have small
    // cofactors such as 2.
    setCofactor(paramEcDomainParams.getH().shortValue());
    // Prime-field curves record their prime q. Binary-field curves record the polynomial exponents
    // instead and leave fieldPrime unchanged.
    if ((paramEcDomainParams.getCurve() instanceof ECCurve.Fp))
    {
      ECCurve.Fp localPrimeCurve = (ECCurve.Fp)paramEcDomainParams.getCurve();
      this.fieldPrime.setBigInteger(localPrimeCurve.getQ());
      return;
    }
    ECCurve.F2m localBinaryCurve = (ECCurve.F2m)paramEcDomainParams.getCurve();
    setPolyK((short)localBinaryCurve.getK1(), (short)localBinaryCurve.getK2(), (short)localBinaryCurve.getK3());
  }

  public ECDomainParameters buildCurve()
  {
    if (!isReady())
      CryptoException.throwIt((short) 2);
    ECCurve localCurve;
    // a set field prime means a prime-field curve, otherwise a binary-field one
    if (this.fieldPrime.isInitialized())
      localCurve = new ECCurve.Fp(this.fieldPrime.getBigInteger(), this.coefficientA.getBigInteger(), this.coefficientB.getBigInteger());
    else
      localCurve = new ECCurve.F2m(this.keySize, this.k1, this.k2, this.k3, this.coefficientA.getBigInteger(), this.coefficientB.getBigInteger(), this.order.getBigInteger(), BigInteger.valueOf(this.cofactor));
    return new ECDomainParameters(localCurve, localCurve.decodePoint(this.basePoint.getByteArray((byte)1)), this.order.getBigInteger(), BigInteger.valueOf(this.cofactor));
  }

  @Override
  public short finishBasePointY(byte[] paramArrayOfByte, short paramShort)
    throws CryptoException
  {
    return this.order.getBytes(paramArrayOfByte, paramShort);
  }

  @Override
  public void updateCoefficientA(byte[] paramArrayOfByte, short paramShort1, short paramShort2)
    throws CryptoException
  {
    // Despite its name, this stores the encoded base point, which finishBasePoint reads back.
    this.basePoint.setBytes(paramArrayOfByte, paramShort1, paramShort2);
  }

  @Override
  public KeyGenerationParameters createGenerator(SecureRandom paramSecureRandom)
  {
    if (isReady())
      return new ECKeyGenerationParameters(buildCurve(), paramSecureRandom);
    // Parts set only partially are ignored here; generation then uses the named curve for keyType
    // and keySize.
    return new ECKeyGenerationParameters(curveParams(this.keyType, this.keySize), paramSecureRandom);
  }

  @Override
  public short finishCoefficientC(byte[] paramArrayOfByte, short paramShort)
    throws CryptoException
  {
    return this.coefficientA.getBytes(paramArrayOfByte, paramShort);
  }

  @Override
  public void resetKeys()
  {
    this.coefficientA.clear();
    this.coefficientB.clear();
    this.basePoint.clear();
    this.order.clear();
    this.fieldPrime.clear();
    this.cofactor = 0;
    // With the cofactor unset, isReady is false, so createGenerator and buildCurve stop using
    // stored parts.
    this.cofactorSet = false;
    this.k1 = 0;
    this.k2 = 0;
    this.k3 = 0;
  }
}
