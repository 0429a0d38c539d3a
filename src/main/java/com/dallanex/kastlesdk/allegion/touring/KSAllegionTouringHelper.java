package com.dallanex.kastlesdk.allegion.touring;

import android.text.TextUtils;
import android.util.Base64;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.pkoc.KSEncryptedPreferenceManager;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCipherData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionSecurityTokenData;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KSAllegionTouringHelper {

    public static final String TAG = KSAllegionTouringHelper.class.getName();

    //MARK:- Encrypt data
    /**
     * @param data - Data that needs to be encrypted.
     * @param keyStr - Key that needs to be used for encryption.
     * @param size - Number of encrypted bytes to keep.
     * @return - Encrypted data in String format.
     *
     *         Encrypt the data with given key and truncate the result to the given size.
     */
    public static String encryptAesPkcs5Truncated(String data, String keyStr, int size) {
        String encryptedData = "";
        try {
            String IvString;
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvString = KSEncryptedPreferenceManager.getInstance().getIv();
            if (TextUtils.isEmpty(IvString)) {
                KSLogger.info(null,TAG, "IV value is empty from Encrypted Preference");
                KSAllegionCipherData cipherData = KSDatabaseUtil.getAllegionCipherData(KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext()));
                if (cipherData != null) {
                    IvString = cipherData.getValue();
                    if (TextUtils.isEmpty(IvString)) {
                        KSLogger.info(null,TAG, "IV value is empty from Database.");
                    }
                }
            }

            byte[] ivData = hexToBytes(IvString);
            byte[] key = hexToBytes(keyStr);
            byte[] encryptedValue = hexToBytes(data.toLowerCase());
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(ivData));
            encryptedValue = cipher.doFinal(encryptedValue, 0, encryptedValue.length);
            byte[] truncatedePacketData = new byte[size];

            for (int i = 0; i < truncatedePacketData.length; i++)
                truncatedePacketData[i] = encryptedValue[i];
            encryptedData = bytesToHex(truncatedePacketData);
            KSLogger.debug(null,TAG, "Unencrypted data length is : " + data.length());
            KSLogger.debug(null,TAG, "Encrypted data is : " + encryptedData);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
        return encryptedData;
    }

    /**
     * @param data - Data that needs to be encrypted.
     * @param keyStr - Key that needs to be used for encryption.
     * @return - Encrypted data in String format.
     *
     *         Encrypt the data with given key.
     */
    public static String encryptAesZeroPadding(String data, String keyStr) {
        String encryptedData = "";
        try {
            String IvString;
            Cipher cipher = Cipher.getInstance("AES/CBC/ZeroBytePadding");

            IvString = KSEncryptedPreferenceManager.getInstance().getIv();
            KSLogger.info(null,TAG, "IV Value : " + (TextUtils.isEmpty(IvString) ? "empty" : "available"));
            if (TextUtils.isEmpty(IvString)) {
                KSLogger.info(null,TAG, "IV value is empty from Encrypted Preference");
                KSAllegionCipherData cipherData = KSDatabaseUtil.getAllegionCipherData(KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext()));
                if (cipherData != null) {
                    IvString = cipherData.getValue();
                    if (TextUtils.isEmpty(IvString)) {
                        KSLogger.info(null,TAG, "IV value is empty from Database.");
                    }
                }
            }

            byte[] ivData = hexToBytes(IvString);
            byte[] key = null;
            if (isBase64(keyStr) && keyStr.length() < 60) {
                key = Base64.decode(keyStr, 0);
            } else {
                key = hexToBytes(keyStr);
            }
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(ivData));
            encryptedData = bytesToHex((cipher.doFinal(data.getBytes())));
            KSLogger.debug(null,TAG, "Unencrypted data length is : " + data.length());
            KSLogger.debug(null,TAG, "Encrypted data is : " + encryptedData);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
        return encryptedData;
    }

    /**
     * @param securityTokenDataList - Security Token List.
     * @param isRetry - Check to retrieve correct security token for each retry.
     * @return - Returns Security Token for authentication.
     *
     *          Select the security token based on the current time.
     */
    public static String selectSecurityToken(List<KSAllegionSecurityTokenData> securityTokenDataList, boolean isRetry) {
        String securityToken = null;
        int retryCounter = 0;
        KSAllegionSecurityTokenData securityTokenData = null;
        long currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        Iterator<KSAllegionSecurityTokenData> securityTokenDataListIterator = securityTokenDataList.iterator();
        while (securityTokenDataListIterator.hasNext()) {
            KSAllegionSecurityTokenData fetchedSecurityTokenData = securityTokenDataListIterator.next();
            KSLogger.debug(null,TAG, "Time - " + fetchedSecurityTokenData.getAccessTime());
            long fetchedSecurityTokenAccessTime = fetchedSecurityTokenData.getAccessTimeInMilliseconds();
            if (fetchedSecurityTokenAccessTime > currentTime)
                break;

            KSLogger.info(null,TAG, "Retry Case to pick up security token : " + isRetry);

            if (!isRetry) {
                securityTokenData = fetchedSecurityTokenData;
                securityToken = securityTokenData.getAllegionSecurityToken();
            } else {
                try {
                    if ((retryCounter + 1) < securityTokenDataList.size()) {
                        securityTokenData = securityTokenDataList.get(retryCounter + 1);
                        securityToken = securityTokenData.getAllegionSecurityToken();
                    } else {
                        securityTokenData = fetchedSecurityTokenData;
                        securityToken = securityTokenData.getAllegionSecurityToken();
                    }
                } catch (Exception exception) {
                    securityTokenData = fetchedSecurityTokenData;
                    securityToken = securityTokenData.getAllegionSecurityToken();
                }
            }
            retryCounter = retryCounter + 1;
        }

        if (securityTokenData != null) {
            KSLogger.info(null,TAG, "Selected Security Token Access Time - " + securityTokenData.getAccessTime());
        }
        return securityToken;
    }

    /**
     * @return - String value of byte array.
     *
     *         Converts byte array to an upper case hex string.
     *
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * @return - True if the string is in Base64 format.
     *
     *         Used to verify if the format of the string is Base64 or not.
     *
     */
    public static boolean isBase64(String encryptedData) {
        boolean base64 = false;
        String pattern = "([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)";
        if (encryptedData.matches(pattern))
            base64 = true;
        return base64;
    }

    /**
     * @param s - String Data.
     * @return - Converting passing string to byte array.
     *
     *         Converting passing string to byte array.
     *
     */
    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * @param b - byte array
     * @param length - Number of bytes to include.
     * @return - 2 byte CRC.
     *
     *         Perform CRC on the byte array provided.
     */
    public static short crc16(byte[] b, int length) {
        short crc = 0;
        int index = 0;
        for (int count = 0; count < length; count++, index = (short) (index + 1)) {
            short value = (short) ((short) ((b[index] & 255) ^ crc >> 8) << 8);
            for (int i = 0; i < 8; i++) {
                int shifted = value << 1;
                if ((32768 & value) != 0) {
                    shifted ^= 4129;
                }
                value = (short) shifted;
            }
            crc = (short) (crc << 8 ^ value);
        }
        return crc;
    }

    public static byte[] intToBytes(int i) {
        byte[] result = new byte[4];
        result[3] = (byte) (i >> 24);
        result[2] = (byte) (i >> 16);
        result[1] = (byte) (i >> 8);
        result[0] = (byte) i;
        return result;
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
