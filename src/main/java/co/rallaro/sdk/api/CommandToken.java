package co.rallaro.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import co.rallaro.sdk.util.Hex;

import com.squareup.moshi.Json;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

/**
 * Defines a command token state, for example "valid at" (nbf) and "expires at" (exp).
 */
public class CommandToken implements Parcelable {
  /**
   * Only token, validAt, expiresAt and writtenAt survive parcelling. Key, key id and roaming
   * fields come back null, so a parcelled token cannot sign.
   */
  public static final Parcelable.Creator<CommandToken> CREATOR = new Parcelable.Creator<CommandToken>() {

    @Override
    public CommandToken createFromParcel(Parcel in) {

      return new CommandToken(in);
    }

    @Override
    public CommandToken[] newArray(int size) {

      return new CommandToken[size];
    }
  };
  /**
   * 0 means unknown; timeSinceWritten then reports Long.MAX_VALUE.
   */
  public long writtenAt;
  @Json(name = "tok")
  public final String token;
  @Json(name = "nbf")
  final Date validAt;
  @Json(name = "exp")
  final Date expiresAt;
  @Json(name = "key")
  private final String key;
  @Json(name = "kid")
  private final String keyId;
  @Json(name = "sub")
  public final String roamingId;
  @Json(name = "subExpires")
  public final Date roamingIdExpiresAt;

  public CommandToken(String token, Date validAt, Date expiresAt) {

    this.token = token;
    this.validAt = validAt;
    this.expiresAt = expiresAt;

    this.key = null;
    this.keyId = null;
    this.roamingId = null;
    this.roamingIdExpiresAt = null;
  }

  private CommandToken(Parcel in) {

    // Bit 1 is token, 2 is validAt, 4 is expiresAt. Each field is read only when its bit is set;
    // writtenAt is always read last.
    int flags = in.readInt();
    if ((flags & 1) != 0) {
      token = in.readString();
    } else {
      token = null;
    }
    if ((flags & 2) != 0) {
      validAt = new Date(in.readLong());
    } else {
      validAt = null;
    }
    if ((flags & 4) != 0) {
      expiresAt = new Date(in.readLong());
    } else {
      expiresAt = null;
    }
    writtenAt = in.readLong();
    key = null;
    keyId = null;
    roamingId = null;
    roamingIdExpiresAt = null;
  }

  private boolean isExpiredAt(long posixTimestamp) {

    return expiresAt != null && expiresAt.getTime() <= posixTimestamp;
  }

  /**
   * Also considers "expires at", but regards a token as expiring 20 seconds before its
   * actual expiration time.
   *
   * @param posixTimestamp the POSIX timestamp to compare.
   * @return true if the token is expiring at the given time, otherwise false.
   */
  private boolean isExpiringAt(long posixTimestamp) {

    // For example, a token expiring at 100000 ms counts as expiring from 80000 ms on.
    return expiresAt != null && expiresAt.getTime() - 20000 <= posixTimestamp;
  }

  /**
   * Negative once expired; Long.MAX_VALUE when there is no expiry.
   */
  public long expiresIn() {

    return expiresAt == null
        ? Long.MAX_VALUE
        : expiresAt.getTime() - System.currentTimeMillis();
  }

  public boolean isCurrent() {

    return isCurrentAt(System.currentTimeMillis());
  }

  /**
   * Current from validAt inclusive until expiresAt exclusive, matching isExpiredAt. A token
   * without validAt is never current; one without expiresAt stays current indefinitely.
   */
  boolean isCurrentAt(long posixTimestamp) {

    return (validAt != null && validAt.getTime() <= posixTimestamp) &&
        (expiresAt == null || expiresAt.getTime() > posixTimestamp);
  }

  /**
   * Uses comparison of expiration time with current time to determine whether the token has
   * expired.
   *
   * @return true if the token has expired, otherwise false.
   */
  public boolean isExpired() {

    return isExpiredAt(System.currentTimeMillis());
  }

  /**
   * Also considers "expires at", but regards a token as expiring 20 seconds before its
   * actual expiration time.
   *
   * @return true if the token is expiring, otherwise false.
   */
  public boolean isExpiring() {

    return isExpiringAt(System.currentTimeMillis());
  }

  /**
   * Returns the decoded key id followed by the 32-byte HMAC-SHA256 of the challenge; for example,
   * a 4-byte key id gives a 36-byte response. Returns null when key or key id is missing, or the
   * key is rejected.
   */
  byte[] sign(final byte[] challenge) {

    if (key == null || keyId == null) {
      Timber.e(new NullPointerException("HmacSHA256 key is missing"));
      return null;
    }

    try {
      final Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(Hex.decodeHex(key.toCharArray()), "HmacSHA256"));

      final byte[] signature = mac.doFinal(challenge);
      final byte[] keyId = Hex.decodeHex(this.keyId.toCharArray());

      // copyOf pads with zeros up to the full length; the signature then fills the tail.
      final byte[] response = Arrays.copyOf(keyId, keyId.length + signature.length);
      System.arraycopy(signature, 0, response, response.length - signature.length,
          signature.length);

      return response;
    } catch (NoSuchAlgorithmException e) {
      Timber.e(new Exception(e), "HmacSHA256 is not supported");
      return null;
    } catch (InvalidKeyException e) {
      Timber.e(new Exception(e), "HmacSHA256 key is not valid");
      return null;
    }
  }

  public long timeSinceWritten() {

    return writtenAt != 0 ? System.currentTimeMillis() - writtenAt : Long.MAX_VALUE;
  }

  @Override
  public String toString() {

    final StringBuilder out = new StringBuilder();

    out.append('[');

    if (key != null) {
      // The signing key is secret and is not written out
      out.append("key=<redacted>,");
    }

    if (keyId != null) {
      out.append(String.format(Locale.US, "keyId=%s,", keyId));
    }

    if (validAt != null) {
      out.append(String.format(Locale.US, "validAt=%s,", validAt));
    }

    if (expiresAt != null) {
      out.append(String.format(Locale.US, "expiresAt=%s,", expiresAt));
    }

    if (roamingId != null) {
      out.append(String.format(Locale.US, "roamingId=%s,", roamingId));
    }

    if (roamingIdExpiresAt != null) {
      out.append(String.format(Locale.US, "roamingIdExpiresAt=%s", roamingIdExpiresAt));
    }

    out.append(']');

    return "CommandToken" + out.toString();
  }

  @Override
  public int describeContents() {

    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    // Flag bits and write order must stay in step with the Parcel constructor.
    dest.writeInt((token == null ? 0 : 1) |
        (validAt == null ? 0 : 2) |
        (expiresAt == null ? 0 : 4));

    if (token != null) {
      dest.writeString(token);
    }
    if (validAt != null) {
      dest.writeLong(validAt.getTime());
    }
    if (expiresAt != null) {
      dest.writeLong(expiresAt.getTime());
    }
    dest.writeLong(writtenAt);
  }
}
