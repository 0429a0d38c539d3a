/*
 * Holds an RSA key as a modulus and an exponent plus a fixed public or private flag. The values
 * can be set piece by piece, imported from library parameters, or exported back to them once both
 * are present. createGenerator yields RSA key generation parameters whose public exponent is
 * either 65537 or the exponent already stored on a public key.
 */
package app.ble.gatt;

import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;

public class RsaKeyExchange extends AsymmetricKeyBase
  implements RsaPrivateKeyAccess, RsaPublicKeyAccess
{
  public ValueContainer modulus = new ValueContainer();
  public ValueContainer exponent = new ValueContainer();
  public boolean isPrivate;

  public RsaKeyExchange(RSAKeyParameters paramRsaKeyParams)
  {
    // keySize is the modulus bit length; for example, a 2048-bit modulus gives 2048 before the
    // values are imported.
    this(paramRsaKeyParams.isPrivate(), (short)paramRsaKeyParams.getModulus().bitLength());
    importKeyPair(paramRsaKeyParams);
  }

  public RsaKeyExchange(boolean paramBoolean, short paramShort)
  {
    this.isPrivate = paramBoolean;
    this.keySize = paramShort;
    // keyType 5 marks a private key and 4 a public one; resetKeys leaves both the flag and the
    // type unchanged.
    this.keyType = ((byte)(paramBoolean ? 5 : 4));
  }

  public static KeyGenerationParameters createRsaGenerator(short paramShort, SecureRandom paramSecureRandom)
  {
    // Hex 10001 is the exponent 65537; 80 is the primality certainty and paramShort is the modulus
    // size in bits.
    return new RSAKeyGenerationParameters(new BigInteger("10001", 16), paramSecureRandom, paramShort, 80);
  }

  @Override
  public void updatePrivate(byte[] paramArrayOfByte, short paramShort1, short paramShort2)
    throws CryptoException
  {
    // Despite its name, this stores the modulus, which finishPrivate reads back.
    this.modulus.setBytes(paramArrayOfByte, paramShort1, paramShort2);
  }

  @Override
  public short finishPrivate(byte[] paramArrayOfByte, short paramShort)
  {
    return this.modulus.getBytes(paramArrayOfByte, paramShort);
  }

  @Override
  public void updatePublic(byte[] paramArrayOfByte, short paramShort1, short paramShort2)
    throws CryptoException
  {
    // Despite its name, this stores the exponent, which finishPublic reads back.
    this.exponent.setBytes(paramArrayOfByte, paramShort1, paramShort2);
  }

  @Override
  public short finishPublic(byte[] paramArrayOfByte, short paramShort)
  {
    return this.exponent.getBytes(paramArrayOfByte, paramShort);
  }

  @Override
  public CipherParameters exportKeyPair()
  {
    if (!isComplete())
      CryptoException.throwIt((short) 2);
    return new RSAKeyParameters(this.isPrivate, this.modulus.getBigInteger(), this.exponent.getBigInteger());
  }

  @Override
  public boolean isComplete()
  {
    return (this.exponent.isInitialized()) && (this.modulus.isInitialized());
  }

  @Override
  public KeyGenerationParameters createGenerator(SecureRandom paramSecureRandom)
  {
    if ((this.isPrivate) || (!this.exponent.isInitialized()))
      return createRsaGenerator(this.keySize, paramSecureRandom);
    // a public key keeps its already set exponent
    return new RSAKeyGenerationParameters(this.exponent.getBigInteger(), paramSecureRandom, this.keySize, 80);
  }

  @Override
  public void resetKeys()
  {
    this.exponent.clear();
    this.modulus.clear();
  }

  @Override
  public void importKeyPair(CipherParameters paramCipherParameters)
  {
    // Any parameter type other than RSAKeyParameters causes a ClassCastException here.
    RSAKeyParameters localRsaKeyParams = (RSAKeyParameters)paramCipherParameters;
    this.modulus.setBigInteger(localRsaKeyParams.getModulus());
    this.exponent.setBigInteger(localRsaKeyParams.getExponent());
  }
}
