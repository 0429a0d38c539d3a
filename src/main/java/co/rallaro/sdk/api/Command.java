/*
 * Holds one fixture command, named by an id from the COMMAND_ constants, along with its list of
 * time-bounded CommandTokens. Tokens enter at the front through putCurrentToken, are chosen by
 * useCurrentToken, and are pruned by removeExpiredTokens or removeTokens. The timing getters scan
 * the list from its end. The predicates sort ids into unlock, presence, config and update groups.
 * Parceling carries only the id, so tokens, cursor and restriction fields are lost when a command
 * crosses a Parcel.
 */
package co.rallaro.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Command implements Parcelable {
  public static final String COMMAND_IDENTIFY = "identify";
  public static final String COMMAND_RESET = "reset";
  public static final String COMMAND_RESET_FACTORY_SW = "reset-to-factory-sw";
  public static final String COMMAND_RESET_FACTORY_FW = "reset-to-factory-fw";
  public static final String COMMAND_CONFIGURE_LIGHTS = "configure-lights";
  public static final String COMMAND_CONFIGURE_THEME_DEFAULT = "configure-theme-default";
  public static final String COMMAND_CONFIGURE_THEME_LOGO = "configure-theme-logo";
  public static final String COMMAND_CONFIGURE_NETWORK = "configure-network";
  public static final String COMMAND_CONFIGURE_NETWORK_HOST = "configure-network-host";
  public static final String COMMAND_CONFIGURE_ID = "configure-id";
  public static final String COMMAND_UPDATE_FW = "update-fw";
  public static final String COMMAND_UPDATE_SW = "update-sw";
  public static final String COMMAND_READ_RECEIPT = "read-receipt";
  public static final String COMMAND_READ_HEALTH = "read-health";
  public static final String COMMAND_UNLOCK_AUTO = "unlock-auto";
  public static final String COMMAND_UNLOCK_MANUAL = "unlock";

  public static final Parcelable.Creator<Command> CREATOR = new Parcelable.Creator<Command>() {

    @Override
    public Command createFromParcel(Parcel in) {

      return new Command(in);
    }

    @Override
    public Command[] newArray(int size) {

      return new Command[size];
    }
  };
  public String id;
  public List<CommandToken> tokens;
  public String tokenCursor;
  /**
   * The command/capability type.
   */
  public String type;

  public String tokenStrategy;
  public String permission;
  public String restrictions;
  public Date restrictionsStartAt;
  public Date restrictionsEndAt;

  public TokenCursorCheck tokenCursorCheck;

  public String tokenChainId;
  public String trigger;

  /**
   * Passing a null Parcel gives an empty command, and only the id is then set. requiresToken is
   * false for read-health, and likewise for the read-receipt command built below, so neither needs
   * tokens.
   */
  static Command getHealthCommand() {
    Command healthCommand = new Command(null);
    healthCommand.id = Command.COMMAND_READ_HEALTH;
    return healthCommand;
  }

  static Command getReceiptCommand() {
    Command receiptCommand = new Command(null);
    receiptCommand.id = Command.COMMAND_READ_RECEIPT;
    return receiptCommand;
  }

  /**
   * A null token list counts as having no current token.
   */
  private boolean hasCurrentTokenAt(long posixTimestamp) {

    if (tokens == null) {
      return false;
    }
    for (CommandToken token : tokens) {
      if (token.isCurrentAt(posixTimestamp)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Walks backwards and returns the remaining milliseconds of the current token nearest the end of
   * the list. The result is 0 when no token is current or the list is null or empty. It is
   * Long.MAX_VALUE if that token has no expiry.
   */
  long getCurrentTokenExpiresIn() {

    if (tokens != null && tokens.size() != 0) {
      for (int i = tokens.size() - 1; i >= 0; i--) {
        if (tokens.get(i).isCurrent()) {
          return tokens.get(i).expiresIn();
        }
      }
    }
    return 0;
  }

  /**
   * Uses the same backward scan as getCurrentTokenExpiresIn. validAt cannot be null here, because
   * isCurrent already requires it.
   */
  long getCurrentTokenValidAt() {

    if (tokens != null && tokens.size() != 0) {
      for (int i = tokens.size() - 1; i >= 0; i--) {
        if (tokens.get(i).isCurrent()) {
          return tokens.get(i).validAt.getTime();
        }
      }
    }
    return 0;
  }

  /**
   * Takes the last token whether or not it is current. The value is negative once that token has
   * expired, and Long.MAX_VALUE if it has no expiry.
   */
  long getTokenLifespan() {
    if (tokens == null || tokens.size() == 0) {
      return 0;
    }

    return tokens.get(tokens.size() - 1).expiresIn();
  }

  public boolean hasCurrentToken() {

    return hasCurrentTokenAt(System.currentTimeMillis());
  }

  boolean isAutoUnlock() {

    return id != null && id.equals(COMMAND_UNLOCK_AUTO);
  }

  public boolean isConfigCommand() {

    return id != null && (id.equals(COMMAND_CONFIGURE_ID) ||
        id.equals(COMMAND_CONFIGURE_NETWORK) ||
        id.equals(COMMAND_CONFIGURE_NETWORK_HOST) ||
        id.equals(COMMAND_UPDATE_SW) ||
        id.equals(COMMAND_UPDATE_FW));
  }

  public boolean isConfigureId() {

    return id != null && id.equals(COMMAND_CONFIGURE_ID);
  }

  public boolean isConfigureNetwork() {

    return id != null && (id.equals(COMMAND_CONFIGURE_NETWORK)
        || id.equals(COMMAND_CONFIGURE_NETWORK_HOST));
  }

  /**
   * configure-lights falls in none of the groups tested by these predicates, while update-sw and
   * update-fw count as both config and update commands.
   */
  public boolean isPresenceCommand() {

    return id != null && (id.equals(COMMAND_UNLOCK_AUTO) ||
        id.equals(COMMAND_UNLOCK_MANUAL) ||
        id.equals(COMMAND_RESET) ||
        id.equals(COMMAND_RESET_FACTORY_SW) ||
        id.equals(COMMAND_RESET_FACTORY_FW) ||
        id.equals(COMMAND_CONFIGURE_THEME_LOGO) ||
        id.equals(COMMAND_CONFIGURE_THEME_DEFAULT) ||
        id.equals(COMMAND_IDENTIFY));
  }

  public boolean isUnlock() {

    return id != null && (id.equals(COMMAND_UNLOCK_AUTO)
        || id.equals(COMMAND_UNLOCK_MANUAL));
  }

  public boolean isUpdateCommand() {

    return id != null && (id.equals(COMMAND_UPDATE_SW) || id.equals(COMMAND_UPDATE_FW));
  }

  /**
   * Tokens that are not current at the moment of the call are dropped silently. CommandToken does
   * not override equals, so contains only rejects the very same object.
   */
  public void putCurrentToken(CommandToken token) {

    if (tokens == null) {
      tokens = new ArrayList<>();
    }

    if (token.isCurrent() && !tokens.contains(token)) {
      tokens.add(0, token);
    }
  }

  int removeExpiredTokens() {
    int count = 0;

    // Remove any expired tokens
    if (tokens != null && tokens.size() > 0) {
      // Iterating from the end means removing index i never shifts the elements still to be
      // checked.
      for (int i = tokens.size() - 1; i >= 0; i--) {
        if (tokens.get(i).isExpired()) {
          tokens.remove(i);
          count++;
        }
      }
    }

    return count;
  }

  /**
   * Clears the list rather than nulling it, so later putCurrentToken calls reuse it. Returns how
   * many tokens were dropped.
   */
  int removeTokens() {
    int count = 0;

    // Remove all tokens
    if (tokens != null && tokens.size() > 0) {
      count = tokens.size();
      tokens.clear();
    }

    return count;
  }

  /**
   * A null id counts as not requiring a token.
   */
  boolean requiresToken() {

    return id != null
        && !id.equals(COMMAND_READ_HEALTH)
        && !id.equals(COMMAND_READ_RECEIPT);
  }

  @Override
  public String toString() {

    return String.format("{id: %s, tokens:%s}", id, tokens != null ?
        tokens.size() : 0);
  }

  /**
   * Returns the first token, in list order, that is current now. If that token is within 20
   * seconds of expiry, or this is unlock-auto, the token right after it is returned instead,
   * provided that one is also current. Example: A expires in 10 s and B is current, so B is
   * returned, and with remove set both A and B leave the list. If B is not yet valid, A is
   * returned even though it is expiring.
   */
  public CommandToken useCurrentToken(boolean remove) {

    if (tokens == null) {
      return null;
    }

    long posixTimestamp = System.currentTimeMillis();
    for (Iterator<CommandToken> i = tokens.listIterator(); i.hasNext(); ) {
      CommandToken token = i.next();
      if (token.isCurrentAt(posixTimestamp)) {
        // Prefer the following token when this one is about to expire or for auto-unlock
        if ((token.isExpiring() || isAutoUnlock())
            && i.hasNext()) {
          CommandToken nextToken = i.next();
          if (nextToken.isCurrentAt(posixTimestamp)) {
            // Removing through the list while the iterator is open is fine here, because the
            // method returns at once and never calls next again.
            if (remove) {
              tokens.remove(nextToken);
              tokens.remove(token);
            }
            return nextToken;
          }
        }
        if (remove) {
          tokens.remove(token);
        }
        return token;
      }
    }
    return null;
  }

  /**
   * Reads the layout that writeToParcel writes: a flag int whose bit 1 means an id string follows.
   * Every other field stays null.
   */
  private Command(Parcel in) {

    if (in != null) {
      if ((in.readInt() & 1) != 0) {
        id = in.readString();
      } else {
        id = null;
      }
      tokenCursor = null;
      tokens = null;
    } else {
      tokenCursor = null;
      tokens = null;
    }
  }

  @Override
  public int describeContents() {

    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {

    // The order must match the Parcel constructor: the flag first, then the id only when it is
    // non-null.
    out.writeInt((id == null ? 0 : 1));

    if (id != null) {
      out.writeString(id);
    }
  }
}
