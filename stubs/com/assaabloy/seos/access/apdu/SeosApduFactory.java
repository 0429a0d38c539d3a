// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosObject;

import java.io.ByteArrayOutputStream;

/**
 * Builds the applet's command APDUs. Interindustry commands use their ISO 7816-4 CLA/INS
 * (SELECT A4, GET CHALLENGE 84, GENERAL AUTHENTICATE 87, GET RESPONSE C0, ACTIVATE 44,
 * DEACTIVATE 04, GET DATA CB, PUT DATA DB, DELETE E4); the applet's own commands use the
 * proprietary class 80. P1 tells the variants of one instruction apart.
 */
public final class SeosApduFactory {
    private static final int ISO = 0x00;
    private static final int PROPRIETARY = 0x80;
    private static final byte[] NONE = new byte[0];

    private SeosApduFactory() {}

    public static ApduCommand selectAidCommand(byte[] aid) {
        return ApduCommand.create(ISO, 0xA4, 0x04, 0x00, aid);
    }

    /** SELECT of the first ADF of the list that the applet holds, P2 = key reference. */
    public static ApduCommand selectAdfCommand(byte keyReference, byte[][] adfOids) {
        return ApduCommand.create(PROPRIETARY, 0xA5, 0x04, keyReference, oidList(adfOids));
    }

    public static ApduCommand adminSelectAdfCommand(byte[][] adfOids) {
        return ApduCommand.create(PROPRIETARY, 0xA5, 0x05, 0x00, oidList(adfOids));
    }

    public static ApduCommand selectGlobalAdfWithResponseCommand(byte keyReference) {
        return ApduCommand.create(PROPRIETARY, 0xA5, 0x06, keyReference, NONE, 0);
    }

    public static ApduCommand selectGlobalAdfCommand() {
        return ApduCommand.create(PROPRIETARY, 0xA5, 0x07, 0x00, NONE, null);
    }

    /** LIST ADF: P2 bit 0 asks for the ADFs' OIDs, bit 1 for their states. */
    public static ApduCommand listAdfCommand(boolean withOids, boolean withStates) {
        return ApduCommand.create(PROPRIETARY, 0xA6, 0x00, (withOids ? 1 : 0) | (withStates ? 2 : 0), NONE, 0);
    }

    public static ApduCommand getChallengeCommand(byte keyReference, byte[] data) {
        return ApduCommand.create(ISO, 0x84, 0x00, keyReference, data, 0);
    }

    public static ApduCommand getDataCommand(byte[] tagList) {
        return ApduCommand.create(ISO, 0xCB, 0x3F, 0xFF, tagList, 0);
    }

    public static ApduCommand putDataCommand() {
        return ApduCommand.create(ISO, 0xDB, 0x3F, 0xFF, NONE, null);
    }

    /** The applet's access-message (AMR) exchange. */
    public static ApduCommand amrCommand() {
        return ApduCommand.create(PROPRIETARY, 0xA8, 0x00, 0x00, NONE, 0);
    }

    public static ApduCommand removeApplicationCommand(Oid application) {
        return ApduCommand.create(PROPRIETARY, 0xE4, 0x00, 0x00, application.tlvEncode(), null);
    }

    /** GET RESPONSE for the bytes that a 61xx status word announced (Le = 00: all of them). */
    public static ApduCommand getResponseCommand(StatusWord remaining) {
        return ApduCommand.create(ISO, 0xC0, 0x00, 0x00, NONE, remaining.code() & 0xFF);
    }

    /** ACTIVATE FILE of one ADF (P1 04); P2 01 activates it for one transaction only. */
    public static ApduCommand activateAdfCommand(byte[] adfOid, boolean oneTime) {
        return ApduCommand.create(ISO, 0x44, 0x04, oneTime ? 0x01 : 0x00, oidList(new byte[][] {adfOid}), null);
    }

    public static ApduCommand activateGlobal() {
        return ApduCommand.create(ISO, 0x44, 0x01, 0x00, NONE, null);
    }

    public static ApduCommand activateGlobalOneTime() {
        return ApduCommand.create(ISO, 0x44, 0x01, 0x01, NONE, null);
    }

    public static ApduCommand deactivateAdfCommand(byte[] adfOid, boolean oneTime) {
        return ApduCommand.create(ISO, 0x04, 0x04, oneTime ? 0x01 : 0x00, oidList(new byte[][] {adfOid}), null);
    }

    public static ApduCommand deactivateGlobalCommand() {
        return ApduCommand.create(ISO, 0x04, 0x01, 0x00, NONE, null);
    }

    /** GENERAL AUTHENTICATE: P1 = algorithm (09 symmetric key agreement, 0E ECC, 0F ECC as terminal), P2 = key. */
    public static ApduCommand akeCommand(byte keyReference) {
        return ApduCommand.create(ISO, 0x87, 0x09, keyReference, NONE, 0);
    }

    public static ApduCommand generalAuthenticateEcc(byte keyReference) {
        return ApduCommand.create(ISO, 0x87, 0x0E, keyReference, NONE, 0);
    }

    public static ApduCommand generalAuthenticateEccTerminalMode(byte keyReference) {
        return ApduCommand.create(ISO, 0x87, 0x0F, keyReference, NONE, 0);
    }

    public static ApduCommand clearFileSystemCommand() {
        return ApduCommand.create(PROPRIETARY, 0xE6, 0x00, 0x00, NONE, null);
    }

    public static ApduCommand initializeFileSystemCommand(byte[] layout) {
        return ApduCommand.create(PROPRIETARY, 0xE8, 0x00, 0x00, layout, null);
    }

    private static byte[] oidList(byte[][] oids) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] oid : oids) {
            byte[] tlv = new SeosObject(Oid.TAG, oid).tlvEncode();
            out.write(tlv, 0, tlv.length);
        }
        return out.toByteArray();
    }
}
