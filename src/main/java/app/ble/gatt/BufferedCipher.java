/*
 * Wraps an RSA engine as a buffered one-block cipher. init binds the engine to a complete
 * parameterized key and allocates a buffer of one input block. update appends bytes to that
 * buffer, and doFinal appends the last bytes, pads a short block if a padding object is set, and
 * transforms the whole buffer in one engine call. init must come first; until it does, update and
 * doFinal refuse to run.
 */
package app.ble.gatt;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.AsymmetricBlockCipher;

import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;

public class BufferedCipher extends CipherBase
{
  public AsymmetricBlockCipher cipher;
  /**
   * Padding for a short final block. The constructor leaves it null, and while it is null doFinal
   * accepts only a full block.
   */
  public BlockCipherPadding mac;
  public byte[] buffer;
  public boolean initialized;
  /**
   * Number of valid bytes at the start of buffer; init and each doFinal reset it to 0.
   */
  public short bufferedLength;
  public byte mode;

  public BufferedCipher(byte paramByte)
  {
    this.mode = paramByte;
    // Any mode other than 12 is refused with reason code 3 before an engine is created.
    if (this.mode != 12)
    {
      CryptoException.throwIt((short) 3);
      return;
    }
    this.cipher = new RSAEngine();
    this.mac = null;
  }

  @Override
  public byte getMode()
  {
    return this.mode;
  }

  @Override
  public void rejectUpdate(Key paramKey, byte paramByte, byte[] paramArrayOfByte1, short paramShort1, short paramShort2)
    throws CryptoException
  {
    CryptoException.throwIt((short) 1);
  }

  @Override
  public short doFinal(byte[] paramArrayOfByte1, short paramShort1, short paramShort2, byte[] paramArrayOfByte2, short paramShort3)
    throws CryptoException
  {
    if (!this.initialized)
      CryptoException.throwIt((short) 4);
    // Output room is checked against the engine's output block size before anything is buffered,
    // so a short destination is rejected with no state changed.
    if (paramArrayOfByte2.length - paramShort3 < this.cipher.getOutputBlockSize())
      CryptoException.throwIt((short) 5);
    update(paramArrayOfByte1, paramShort1, paramShort2, paramArrayOfByte2, paramShort3);
    if ((this.bufferedLength < this.cipher.getInputBlockSize()) && (this.mac == null))
      CryptoException.throwIt((short) 5);
    else if (this.bufferedLength < this.cipher.getInputBlockSize())
      // fill up the incomplete block before processing it
      this.mac.addPadding(this.buffer, this.bufferedLength);
    try
    {
      AsymmetricBlockCipher localCipher = this.cipher;
      byte[] arrayOfByte = this.buffer;
      // The count is cleared before processing, so the next operation starts empty even if
      // processBlock fails.
      this.bufferedLength = 0;
      arrayOfByte = localCipher.processBlock(arrayOfByte, 0, (short)arrayOfByte.length);
      return ArrayUtil.arrayCopyNonAtomic(arrayOfByte, (short)0, paramArrayOfByte2, paramShort3, (short)arrayOfByte.length);
    }
    catch (InvalidCipherTextException localInvalidCipherTextException)
    {
      CryptoException.throwIt((short) 5);
      return -1;
    }
  }

  @Override
  public short update(byte[] paramArrayOfByte1, short paramShort1, short paramShort2, byte[] paramArrayOfByte2, short paramShort3)
    throws CryptoException
  {
    if (!this.initialized)
      CryptoException.throwIt((short) 4);
    // Rejects input that would overflow the one-block buffer. For example, a 128-byte buffer
    // already holding 100 bytes rejects 40 more with code 5.
    if (paramShort2 > this.buffer.length - this.bufferedLength)
      CryptoException.throwIt((short) 5);
    int i = this.bufferedLength;
    this.bufferedLength = (short)(i + ArrayUtil.arrayCopyNonAtomic(paramArrayOfByte1, paramShort1, this.buffer, this.bufferedLength, paramShort2));
    return this.bufferedLength;
  }

  @Override
  public void init(Key paramKey, byte paramByte)
    throws CryptoException
  {
    if (paramKey == null)
      CryptoException.throwIt((short) 2);
    if (!paramKey.isComplete())
      CryptoException.throwIt((short) 2);
    if (!(paramKey instanceof ParameterizedKey))
      CryptoException.throwIt((short) 1);
    ParameterizedKey localKey = (ParameterizedKey)paramKey;
    // Mode byte 2 selects encryption and any other value selects decryption. The buffer is sized
    // only after this because the engine's block sizes depend on the key and the direction; for
    // example, a 1024-bit key encrypts 127-byte input blocks.
    this.cipher.init(paramByte == 2, localKey.exportKeyPair());
    this.buffer = ArrayAllocator.makeTransientByteArray((short)this.cipher.getInputBlockSize(), (byte)2);
    this.bufferedLength = 0;
    this.initialized = true;
  }
}
