package com.dalteza.fusionapplication.feature.scanservice.conciergescan;

import serialization.JsonKey;

import java.io.Serializable;

/**
 * Conceirge QR Model object
 */
public class ConciergeQRModel implements Serializable {

  @JsonKey("id")
  public String id;
  @JsonKey("hash")
  public String hash;

  /**
   * The scanned JSON spells this key "QRtype", with that casing.
   */
  @JsonKey("QRtype")
  public String qrType;
}
