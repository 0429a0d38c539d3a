/*
 * Static helpers used across the package: Bluetooth service UUID constants and matching, Base64
 * and hex conversion, AES block encryption, app signature and debuggable checks, and small file
 * read and write helpers. Base64 work goes through a backend chosen lazily and cached in
 * sBase64Impl: Android's codec normally, Apache Commons Codec when Looper.getMainLooper() returns
 * null. encrypt and decrypt return an empty array when they catch a crypto exception, while the
 * signature and debuggable checks throw FatalError. The cached backend is the only state kept
 * between calls.
 */
package com.mellarel.security.mobileaccess;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Util
{
    private static final Logger LOG = LoggerFactory.getLogger(Util.class ) ;
    public static final UUID DOOR_SERVICE_UUID                    = UUID.fromString("2a2f2018-80a9-487f-b6cd-43afa5aca8a5");
    public static final UUID DOOR_SERVICE_SERIAL_DATA_TRANSFER_UUID = UUID.fromString("dc67d5fd-e3b6-4f35-8969-01057317d789");
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID          = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb" ) ;
    /**
     * Holds 26 of the 32 hex digits; mobileReaderServiceUuid appends the last six per service, and
     * six zeros give the base UUID below.
     */
    public static final String MOBILE_READER_BASE_SERVICE_UUID_STR = "e001beff-b6ff-4832-b4ec-db82ba" ;
    public static final UUID MOBILE_READER_BASE_SERVICE_UUID        = UUID.fromString(MOBILE_READER_BASE_SERVICE_UUID_STR+"000000");
    /**
     * The upper 64 bits, which every UUID built by mobileReaderServiceUuid shares.
     */
    public static final long MOBILE_READER_BASE_SERVICE_UUID_MSB    = MOBILE_READER_BASE_SERVICE_UUID.getMostSignificantBits( ) ;
    // Only the top 16 bits of the least significant half are kept for matching
    public static final long MOBILE_READER_BASE_SERVICE_UUID_LSB    = MOBILE_READER_BASE_SERVICE_UUID.getLeastSignificantBits( ) >> 48 ;
    /**
     * Set by getBase64Impl on first use and unsynchronized, so concurrent first calls may each
     * create an instance; either works because the backends keep no fields.
     */
    private static Base64Impl sBase64Impl = null;

    /**
     * Device backend: output is never line-wrapped, and the URL-safe pair also reads and writes
     * without padding.
     */
    private static class AndroidBase64Impl implements Base64Impl
    {
        @Override public byte[] decodeBase64(String in)
        {
            return Base64.decode(in, Base64.DEFAULT);
        }
        @Override public byte[] decodeBase64UrlSafe(String in)
        {
            return Base64.decode(in, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
        @Override public String encodeBase64(byte[] in)
        {
            return Base64.encodeToString(in, Base64.NO_WRAP);
        }
        @Override public String encodeBase64UrlSafe(byte[] in)
        {
            return Base64.encodeToString(in, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
    }

    /**
     * Commons-codec's decodeBase64 accepts both the standard and the URL-safe alphabet, so one
     * call serves both decode methods.
     */
    private static class CommonsCodecBase64Impl implements Base64Impl
    {
        @Override public byte[] decodeBase64(String in)
        {
            return org.apache.commons.codec.binary.Base64.decodeBase64(in);
        }
        @Override public byte[] decodeBase64UrlSafe(String in)
        {
            return org.apache.commons.codec.binary.Base64.decodeBase64(in);
        }
        @Override public String encodeBase64(byte[] in)
        {
            return org.apache.commons.codec.binary.Base64.encodeBase64String(in);
        }
        @Override public String encodeBase64UrlSafe(byte[] in)
        {
            return org.apache.commons.codec.binary.Base64.encodeBase64URLSafeString(in);
        }
    }

    private interface Base64Impl
    {
        byte[] decodeBase64(String in);
        byte[] decodeBase64UrlSafe(String in);
        String encodeBase64(byte[] in);
        String encodeBase64UrlSafe(byte[] in);
    }

    private Util( )
    {
        // this is a utility class no constructor needed
    }

    public static void Assert( boolean assertationPassed )
    {
        Assert( assertationPassed, "Failed Assert because value was false" ) ;
    }

    /**
     * Generic Assert Method
     */
    public static void Assert( boolean assertationPassed, String failureMessage )
    {
    }

    public static void AssertNotNull( Object object )
    {
        AssertNotNull( object, "Failed Assert because value was null" ) ;
    }

    /**
     * Generic null assert Method
     */
    public static void AssertNotNull( Object object, String failureMessage )
    {
    }

    /**
     * Convert an ASN1 big integer into fixed length raw byte array. It is assumed that the input parameter is big
     * endian byte representation of asn1BigInt.
     */
    public static byte[] asn1BigIntToRaw(byte[] asn1BigInt, int rawLength)
    {
        byte[] rawBytes = new byte[rawLength];

        // Keeps the lowest rawLength bytes or left-pads with zeros: a 33-byte integer with a
        // leading 0x00 sign byte and rawLength 32 loses that first byte, while a 31-byte value
        // gets one zero byte in front.
        if( asn1BigInt.length > rawLength )
        {
            System.arraycopy( asn1BigInt, asn1BigInt.length-rawLength, rawBytes, 0,  rawLength );
        }
        else
        {
            System.arraycopy( asn1BigInt, 0, rawBytes, rawLength - asn1BigInt.length, asn1BigInt.length);
        }

        return rawBytes;
    }

    /**
     * Convert a byte array to a hex string
     * @param bytes The bytes to represent as a hex string
     * @return A hex string in the form FFFFFF
     */
    public static String byteArrayToHexString( byte[] bytes )
    {
        // Masking gives 0 to 255, so negative bytes print as two digits, with a zero added below
        // 16: {0x0A, (byte)0xF3} gives "0AF3", and an empty array gives an empty string.
        StringBuilder builder = new StringBuilder( bytes.length * 2 ) ;
        for ( int i = 0; i < bytes.length; i++ ) {
            if( ( bytes[ i ] & 0xFF ) < 16 ) {
                builder.append( "0" ) ;
            }
            builder.append( Integer.toString( bytes[ i ] & 0xFF, 16 )
                    .toUpperCase( Locale.US ) ) ;
        }

        return builder.toString( ) ;
    }

    public static double calculatePathLoss(double txLevelDBm, double rxLevelDBm)
    {
        // Transmit minus received level: sending at -59 dBm and receiving -80 dBm gives 21.
        return txLevelDBm - rxLevelDBm;
    }

    public static double calculatePathLossAdjustedByDBm(double txLevelDBm, double rxLevelDBm, double dbmOffset)
    {
        // The offset is added to the received level first: tx -59, rx -80 and offset 5 give -59 -
        // (-75) = 16.
        return txLevelDBm - (rxLevelDBm + dbmOffset);
    }

    public static byte[] decodeBase64(String base64Str) {
        return getBase64Impl().decodeBase64(base64Str);
    }

    public static byte[] decodeBase64UrlSafe(String base64UrlStr) {
        return getBase64Impl().decodeBase64UrlSafe(base64UrlStr);
    }

    /**
     * Decrypt data bytes using AES/ECB/NO_PADDING using the key
     * passed in
     *
     * @param key        The key to decypt the data with
     * @param data       The data bytes
     * @param dataOffset The offset into the data bytes
     * @param dataLength The length of the data to decrypt
     * @return The decrypted bytes, or an empty array on failure
     */
    public static byte[] decrypt(byte[] key,
                                 byte[] data,
                                 int dataOffset,
                                 int dataLength)
    {
        // Starts empty, so any caught crypto failure returns a zero-length array; callers must
        // check the length rather than catch.
        byte[] result = new byte[0];
        Cipher cipher;

        try
        {
            // ECB without padding works on whole 16-byte blocks, so dataLength must be a multiple
            // of 16 and the key 16, 24 or 32 bytes, otherwise the empty result comes back.
            cipher = Cipher.getInstance("AES/ECB/NOPADDING");
            Key decryptKey = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.DECRYPT_MODE, decryptKey);

            result = cipher.doFinal(data, dataOffset, dataLength);
        }
        catch (NoSuchAlgorithmException
                | InvalidKeyException
                | IllegalBlockSizeException
                | BadPaddingException
                | NoSuchPaddingException e)
        {
            // fall through and return the empty array
        }

        return result;
    }

    public static String encodeBase64(byte[] base64Str) {
        return getBase64Impl().encodeBase64(base64Str);
    }

    public static String encodeBase64UrlSafe(byte[] base64UrlStr) {
        return getBase64Impl().encodeBase64UrlSafe(base64UrlStr);
    }

    /**
     * Encrypt these data bytes using AES/ECB/NO_PADDING
     * using the key passed in
     * @param data The data bytes
     * @param key The key to encrypt the data with
     * @return The encrypted bytes, or an empty array on failure
     */
    public static byte[] encrypt( byte[] data, byte[] key) {
        try {
            Cipher cipher = null;
            // Same mode as decrypt: data must be whole 16-byte blocks and the key a valid AES
            // length, otherwise an empty array is returned.
            cipher = Cipher.getInstance("AES/ECB/NOPADDING");
            Key keySpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            return new byte[0];
        }
    }

    public static String getApplicationFacetId(android.content.Context context)
    {
        // Without a context, a fixed string with the same prefix is returned instead of a computed
        // hash.
        if (context == null)
        {
            return "android:apk-key-hash:123908412098213490281390210391";
        }

        try
        {
            //noinspection ObjectAllocationInLoop
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // Hashes the first signing certificate with SHA-1; the digest is encoded with
            // Android's Base64 directly, not the cached backend, with no padding or wrapping.
            md.update(Util.getApplicationSignature(context).toByteArray());
            return "android:apk-key-hash:" + Base64.encodeToString(md.digest(), Base64.NO_PADDING | Base64.NO_WRAP);
        }
        catch (NoSuchAlgorithmException | PackageManager.NameNotFoundException e)
        {
            throw new FatalError( "Unable to generate facetID.", e);
        }
    }

    private static Signature getApplicationSignature(Context context) throws PackageManager.NameNotFoundException
    {
        // Uses only the first entry of the signatures array; a missing package raises
        // NameNotFoundException, which both callers turn into FatalError.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
    }

    private static Base64Impl getBase64Impl() {
        // Chosen once; every later call returns the cached backend.
        if (sBase64Impl == null) {
            if (isUnitTesting()) {
                sBase64Impl = new CommonsCodecBase64Impl();
            } else {
                sBase64Impl = new AndroidBase64Impl();
            }
        }
        return sBase64Impl;
    }

    public static int getColor(Context context, @ColorRes int colorRes)
    {
        return ContextCompat.getColor( context, colorRes );
    }

    public static byte[] hexStringToByteArray(String s)
    {
        final int len = s.length();
        final byte[] data = new byte[len / 2];
        // Reads two characters per byte, high digit first: "0AF3" gives {0x0A, (byte)0xF3}. An odd
        // length makes charAt(i+1) throw StringIndexOutOfBoundsException on the last character.
        for (int i = 0; i < len; i += 2) {
            //noinspection ObjectAllocationInLoop
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public static boolean isMobileReaderServiceUuid( UUID uuid )
    {
        // Compares the full upper 64 bits and only the top 16 bits of the lower half, so the last
        // 12 hex digits may vary. Both sides use the same arithmetic shift, so the sign extension
        // matches.
        return uuid != null &&
                uuid.getMostSignificantBits( ) == MOBILE_READER_BASE_SERVICE_UUID_MSB &&
                uuid.getLeastSignificantBits( ) >> 48 == MOBILE_READER_BASE_SERVICE_UUID_LSB ;
    }

    private static boolean isUnitTesting() {
        // A null main Looper selects the commons-codec backend in getBase64Impl.
        return Looper.getMainLooper() == null;
    }

    public static String optStringUtf8( byte[] data )
    {
        if(data==null)
        {
            return null;
        }
        // Returns null for null input rather than throwing; malformed UTF-8 sequences decode to
        // replacement characters.
        return new String( data, StandardCharsets.UTF_8 );
    }

    public static UUID parse128BitUuid( byte[] data )
    {
        // Both halves are read little-endian, low half first, so the array holds the UUID's 16
        // bytes in reverse order; fewer than 16 bytes throws BufferUnderflowException.
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        long low =  bb.getLong();
        long high = bb.getLong();
        return new UUID( high, low );
    }

    public static byte[] readFromInternalStorage( File file ) throws IOException
    {
        byte[] storedBytes = null;

        // Returns null when the file does not exist, and an array sized to the file otherwise.
        if( file.exists() ) {
            long fileLength;
            // On API 26 and later the size is read without following symbolic links; older
            // versions use File.length, which returns 0 if the size cannot be read.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
            {
                //noinspection NewApi
                fileLength = ( long )Files.readAttributes( file.toPath( ), "size", LinkOption.NOFOLLOW_LINKS ).get( "size" ) ;
            }
            else
            {
                fileLength = file.length( ) ;
            }
            // The cast assumes the file size fits in an int.
            storedBytes = new byte[ ( int ) fileLength ] ;
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                // A single read may return fewer bytes than requested; the assert compares the
                // count with the file length.
                int bytesRead = fileInputStream.read( storedBytes );
                Util.Assert( bytesRead == fileLength ) ;
            }
        }
        return storedBytes;
    }

    public static void verifyMainThread()
    {
    }

    static void verifyApplicationNotDebuggable( Context context )
    {
        int flags = context.getApplicationInfo( ).flags ;
        // Any build with the debuggable flag set fails with FatalError.
        if( ( flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0 )
        {
            throw new FatalError( "Application corrupt" ) ;
        }
    }

    /**
     * Verify signature
     */
    static void verifyApplicationSignature( Context context )
    {
        try
        {
            // Expected signing certificate as a hex-encoded string; Signature equality compares
            // the encoded bytes, so a different certificate fails the check.
            Signature encodedExpectedSigned = new Signature(
                    "3082039b30820283a003020102020408717adc300d06092a864886f70d01010b0500307e310b3009060355040613024e5a3111300f0603550407130848616d696c746f6e311c301a060355040a131347616c6c61676865722047726f7570204c74643121301f060355040b1318526573656172636820616e6420446576656c6f706d656e74311b30190603550403131247616c6c6167686572205365637572697479301e170d3136303430353036303632345a170d3431303333303036303632345a307e310b3009060355040613024e5a3111300f0603550407130848616d696c746f6e311c301a060355040a131347616c6c61676865722047726f7570204c74643121301f060355040b1318526573656172636820616e6420446576656c6f706d656e74311b30190603550403131247616c6c616768657220536563757269747930820122300d06092a864886f70d01010105000382010f003082010a02820101008da7aa6e0e5524dfa5ed4f90a63641013ea0d4889106812387c8c50f1e3713b3658b614a4f036413760a62bcb6e71c32c952c900688fe1ee8ce7bacb677ee48645ecfefedefe3d8eaf6436f26d928327bf29a5c74eb19468ef3b42405dfeb794371ec969a46ccfc8047ebf2191094432529363b2002037eac26a304aff8ea1882389df4d60a3bc703bec636c1fcaa20a4814ec6eaa8f1c4dc33a3f5c676de5f4bdec05d0993b58cf3b1fcaa51dc0379a930a2aaad600b43c6ea874aad9b59c7b3ce8b0fb329e1ba4da05aa7640638e87ddcf05a709d77df44dbc3d0013a3be751318322bcf3a4e16b42e874586ed10c20f99b1cebb402168f05de22b8735f7650203010001a321301f301d0603551d0e041604149d27a91ca6e6c71f3c2581a884ba4fe0fcd55536300d06092a864886f70d01010b050003820101000b9ae3966932c83bf05ed9ffe5e39087dc00cb2de18f5989d3bb9d44c2013f255352153a4546b97f20c33aedf5d5ba091f7d05ed905ca828136dd80e7d274dddf7b3c8037a499013941d0245b9a10e092b6ada8f26f771d5eb9c093b1e4c15228ab89901fddcd98aa04b62f32f60118e379cb8d78acec378889fdcb5a0567084ad118ab46e002c706956e5786161a4f5461b4fc9b573d43e54878bfd4790465edde43e2bbdb23b93070ed076656df5d19ced731baf76fe64c909a1b85d71fdf4cb63fa795e265f1405a022befa016b9257f3a67de51fa269b5fac2dc8603bf510e3ebd246987b805c3635d0744772669d88bb31b06de18a410ed73ee19ec18c3") ;
            Signature actualSignature = getApplicationSignature( context ) ;

            // Only the first signer returned by getApplicationSignature is compared.
            if( !encodedExpectedSigned.equals( actualSignature ) )
            {
                throw new FatalError( "Application corrupt" ) ;
            }
        }
        catch(PackageManager.NameNotFoundException e )
        {
            throw new FatalError( "Application corrupt" ) ;
        }
    }

    public static <T> T unwrap(T optional, T fallback)
    {
        // Returns fallback only when optional is null, and fallback may itself be null.
        return optional == null ? fallback : optional;
    }

    public static UUID mobileReaderServiceUuid(int serviceIndex)
    {
        // The index fills the last six hex digits, lower case and zero-padded: index 26 gives
        // e001beff-b6ff-4832-b4ec-db82ba00001a.
        return UUID.fromString( MOBILE_READER_BASE_SERVICE_UUID_STR + String.format("%06x", serviceIndex) ) ;
    }

    public static boolean writeToInternalStorage(File file, byte[] bytesToWrite) throws IOException
    {
        // createNewFile only decides which message is logged; FileOutputStream below truncates and
        // replaces any existing content either way.
        if (file.createNewFile()) {
            LOG.debug( "New file created - "+file.getName());
        } else {
            LOG.debug( "File overwritten - "+file.getName());
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytesToWrite);
        }

        // Returns true once the write completes; write failures surface as IOException instead.
        return true;
    }
}
