package co.rallaro.sdk.api;

import java.util.Date;

/**
 * Defines a capability available to a user when acting upon a given Fixture,
 * for example "read-health", "update-sw", or "unlock".
 */
public class Capability {
  /**
   * Wire values of permission; the field documentation lists the same four.
   */
  private static final String CAPABILITY_ALLOW = "allow";
  private static final String CAPABILITY_RESTRICTED = "restrict";
  private static final String CAPABILITY_DENY = "deny";
  private static final String CAPABILITY_DISABLED = "disable";
  /**
   * The command/capability type.
   */
  public String type;
  /**
   * The allowed state, one of: allow, disable, deny, restrict.
   */
  public String permission;
  /**
   * Optional restrictions such as auto-unlocking valid time range.
   */
  public String restrictions;
  /**
   * The Date at which the command becomes allowed.
   */
  public Date restrictionsStartAt;
  /**
   * The Date at which the command expires.
   */
  public Date restrictionsEndAt;

  /**
   * isAllowed, isDenied and isRestricted call equals on permission and throw NullPointerException
   * when it is null. isCapabilityEnabled compares the other way round and treats null as enabled.
   */
  public boolean isAllowed() {
    return permission.equals(CAPABILITY_ALLOW);
  }

  /**
   * True unless the permission is "disable".
   */
  protected boolean isCapabilityEnabled() {
    return !CAPABILITY_DISABLED.equals(permission);
  }

  public boolean isDenied() {
    return permission.equals(CAPABILITY_DENY);
  }

  public boolean isRestricted() {
    return permission.equals(CAPABILITY_RESTRICTED);
  }

  @Override
  public String toString() {
    return String.format("Capability[type=%s, permission=%s, restrictions=%s, restrictionsStartAt=%s, restrictionsEndAt=%s]",
        this.type,
        this.permission,
        this.restrictions,
        this.restrictionsStartAt,
        this.restrictionsEndAt);
  }
}
