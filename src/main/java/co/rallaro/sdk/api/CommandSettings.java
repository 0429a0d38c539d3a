package co.rallaro.sdk.api;

import com.squareup.moshi.Json;

/**
 * Settings of the unlock and unlock-auto commands.
 */
public class CommandSettings {
  /**
   * JSON keys are the hyphenated command ids, mapped to camel-case fields.
   */
  @Json(name = "unlock")
  public CommandSetting unlock;
  @Json(name = "unlock-auto")
  public CommandSetting unlockAuto;
}
