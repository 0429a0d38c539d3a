/*
 * Holds the id, hash and QR type that Gson reads from a scanned code's JSON, under the serialized
 * key names shown.
 */
package com.dalteza.fusionapplication.feature.scanservice.conciergescan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Conceirge QR Model object
 */
public class ConciergeQRModel implements Serializable {

  @SerializedName("id")
  public String id;
  @SerializedName("hash")
  public String hash;

  @SerializedName("QRtype")
  public String qrType;
}
