/*
 * Pairs int positions (the INDEX_ fields) with int arrays (the STYLEABLE_ fields): a caller picks
 * one entry of an array by reading it at an INDEX value. Nothing in the class ties a given
 * position to a given array. That pairing exists only where callers use them, and a position is in
 * range only for arrays with more entries than its value. Every array lists its values in strictly
 * ascending order, with no repeats inside one array. The class has no methods and no instance
 * state, so all use is static field reads.
 */
package app.resources;

/**
 * Attribute indexes and attribute id arrays used when reading styled attributes.
 */
public final class StyleableRes {
    /**
     * Each INDEX value is a compile-time constant, so the Java compiler inlines it into every
     * class that reads it. Changing a value here does not reach already compiled callers until
     * they are rebuilt. INDEX_A0 is 0x12 (18), so it only fits arrays of 19 or more entries.
     */
    public static final int INDEX_A0 = 0x12;
    /**
     * INDEX_A1 and INDEX_A2 are both 0x06 (6) yet are separate fields. Equal values do not make
     * them interchangeable, because the same value sits at different positions in different
     * arrays.
     */
    public static final int INDEX_A1 = 0x06;
    public static final int INDEX_A2 = 0x06;
    /**
     * INDEX_A4 through INDEX_N4 climb one per letter from 0x0c (12) to 0x19 (25). Position 25
     * exists only in arrays of at least 26 entries, which here are STYLEABLE_LOWER_N4 (26),
     * STYLEABLE_LOWER_H0 (42) and STYLEABLE_LOWER_E5 (65).
     */
    public static final int INDEX_A4 = 0x0c;
    /**
     * INDEX_A5 (0x15, 21) starts a run that rises by one per letter through INDEX_Z5 (0x2e, 46)
     * and carries on in the INDEX_LOWER_ 6-suffixed names. Positions from 42 upward fit only
     * STYLEABLE_LOWER_E5, the single array here with more than 42 entries.
     */
    public static final int INDEX_A5 = 0x15;
    public static final int INDEX_B = 0x01;
    public static final int INDEX_B0 = 0x13;
    public static final int INDEX_B1 = 0x07;
    public static final int INDEX_B2 = 0x07;
    /**
     * INDEX_B3 through INDEX_O3 count 0x00 to 0x0d without gaps. Reading with INDEX_O3 (13)
     * therefore needs at least 14 entries; the 14-entry STYLEABLE_A3 has 13 as its last position.
     */
    public static final int INDEX_B3 = 0x00;
    public static final int INDEX_B4 = 0x0d;
    public static final int INDEX_B5 = 0x16;
    public static final int INDEX_C = 0x02;
    public static final int INDEX_C0 = 0x14;
    public static final int INDEX_C1 = 0x08;
    public static final int INDEX_C2 = 0x08;
    public static final int INDEX_C3 = 0x01;
    public static final int INDEX_C4 = 0x0e;
    public static final int INDEX_C5 = 0x17;
    public static final int INDEX_D = 0x03;
    public static final int INDEX_D0 = 0x15;
    public static final int INDEX_D1 = 0x09;
    public static final int INDEX_D2 = 0x09;
    public static final int INDEX_D3 = 0x02;
    public static final int INDEX_D4 = 0x0f;
    public static final int INDEX_D5 = 0x18;
    public static final int INDEX_E = 0x04;
    public static final int INDEX_E0 = 0x16;
    /**
     * INDEX_E1 jumps from INDEX_D1's 0x09 to 0x11 (17), skipping 10 through 16, so a value here
     * can't be worked out from its letter. INDEX_H1 skips again, from 0x13 to 0x16.
     */
    public static final int INDEX_E1 = 0x11;
    public static final int INDEX_E3 = 0x03;
    public static final int INDEX_E4 = 0x10;
    public static final int INDEX_E5 = 0x19;
    public static final int INDEX_F = 0x05;
    public static final int INDEX_F0 = 0x17;
    public static final int INDEX_F1 = 0x12;
    /**
     * INDEX_F2 restarts the 2-suffixed count at 0x00, below INDEX_D2's 0x09. It then rises by one
     * per letter to INDEX_O2 at 0x09.
     */
    public static final int INDEX_F2 = 0x00;
    public static final int INDEX_F3 = 0x04;
    public static final int INDEX_F4 = 0x11;
    public static final int INDEX_F5 = 0x1a;
    public static final int INDEX_G = 0x06;
    public static final int INDEX_G0 = 0x18;
    public static final int INDEX_G1 = 0x13;
    public static final int INDEX_G2 = 0x01;
    public static final int INDEX_G3 = 0x05;
    public static final int INDEX_G4 = 0x12;
    public static final int INDEX_G5 = 0x1b;
    public static final int INDEX_H = 0x07;
    public static final int INDEX_H0 = 0x19;
    public static final int INDEX_H1 = 0x16;
    public static final int INDEX_H2 = 0x02;
    public static final int INDEX_H3 = 0x06;
    public static final int INDEX_H4 = 0x13;
    public static final int INDEX_H5 = 0x1c;
    public static final int INDEX_I = 0x08;
    public static final int INDEX_I0 = 0x1a;
    public static final int INDEX_I1 = 0x17;
    public static final int INDEX_I2 = 0x03;
    public static final int INDEX_I3 = 0x07;
    public static final int INDEX_I4 = 0x14;
    public static final int INDEX_I5 = 0x1d;
    public static final int INDEX_J0 = 0x1b;
    public static final int INDEX_J2 = 0x04;
    public static final int INDEX_J3 = 0x08;
    public static final int INDEX_J4 = 0x15;
    public static final int INDEX_J5 = 0x1e;
    /**
     * INDEX_K restarts the single-letter count at 0x00 after INDEX_I's 0x08. Position 0 is in
     * range for every array here, since none is empty.
     */
    public static final int INDEX_K = 0x00;
    public static final int INDEX_K0 = 0x1c;
    public static final int INDEX_K1 = 0x00;
    public static final int INDEX_K2 = 0x05;
    public static final int INDEX_K3 = 0x09;
    public static final int INDEX_K4 = 0x16;
    public static final int INDEX_K5 = 0x1f;
    public static final int INDEX_L = 0x01;
    public static final int INDEX_L0 = 0x1d;
    public static final int INDEX_L2 = 0x06;
    public static final int INDEX_L3 = 0x0a;
    public static final int INDEX_L4 = 0x17;
    public static final int INDEX_L5 = 0x20;
    public static final int INDEX_M0 = 0x1e;
    public static final int INDEX_M1 = 0x00;
    public static final int INDEX_M2 = 0x07;
    public static final int INDEX_M3 = 0x0b;
    public static final int INDEX_M4 = 0x18;
    public static final int INDEX_M5 = 0x21;
    /**
     * INDEX_N restarts at 0x00 after INDEX_L's 0x01 and climbs one per letter to INDEX_Z at 0x0c
     * (12). Any array read with INDEX_Z needs at least 13 entries.
     */
    public static final int INDEX_N = 0x00;
    public static final int INDEX_N0 = 0x1f;
    public static final int INDEX_N1 = 0x01;
    public static final int INDEX_N2 = 0x08;
    public static final int INDEX_N3 = 0x0c;
    public static final int INDEX_N4 = 0x19;
    public static final int INDEX_N5 = 0x22;
    public static final int INDEX_O = 0x01;
    public static final int INDEX_O0 = 0x20;
    public static final int INDEX_O2 = 0x09;
    public static final int INDEX_O3 = 0x0d;
    public static final int INDEX_O5 = 0x23;
    public static final int INDEX_P = 0x02;
    public static final int INDEX_P0 = 0x21;
    public static final int INDEX_P1 = 0x00;
    /**
     * INDEX_P4 restarts the 4-suffixed count at 0x00, and it rises one per letter to INDEX_Z4 at
     * 0x0a (10).
     */
    public static final int INDEX_P4 = 0x00;
    public static final int INDEX_P5 = 0x24;
    public static final int INDEX_Q = 0x03;
    public static final int INDEX_Q0 = 0x22;
    public static final int INDEX_Q1 = 0x01;
    /**
     * INDEX_Q2 restarts the 2-suffixed count at 0x00 again, the second restart in that run.
     */
    public static final int INDEX_Q2 = 0x00;
    /**
     * INDEX_Q3, INDEX_S3 and INDEX_U3 all equal 0x00. The count only rises again from INDEX_V3,
     * reaching 0x05 at INDEX_Z3.
     */
    public static final int INDEX_Q3 = 0x00;
    public static final int INDEX_Q4 = 0x01;
    public static final int INDEX_Q5 = 0x25;
    public static final int INDEX_R = 0x04;
    public static final int INDEX_R0 = 0x23;
    public static final int INDEX_R1 = 0x02;
    public static final int INDEX_R2 = 0x01;
    public static final int INDEX_R4 = 0x02;
    public static final int INDEX_R5 = 0x26;
    public static final int INDEX_S = 0x05;
    public static final int INDEX_S0 = 0x24;
    public static final int INDEX_S2 = 0x02;
    public static final int INDEX_S3 = 0x00;
    public static final int INDEX_S4 = 0x03;
    public static final int INDEX_S5 = 0x27;
    public static final int INDEX_T = 0x06;
    public static final int INDEX_T0 = 0x25;
    public static final int INDEX_T1 = 0x00;
    public static final int INDEX_T2 = 0x03;
    public static final int INDEX_T4 = 0x04;
    public static final int INDEX_T5 = 0x28;
    public static final int INDEX_U = 0x07;
    /**
     * INDEX_U0 jumps from INDEX_T0's 0x25 to 0x27, so no constant in this run holds 0x26 (38). The
     * run ends at INDEX_W0 = 0x29 (41), which is the last position of the 42-entry
     * STYLEABLE_LOWER_H0 and is otherwise in range only for STYLEABLE_LOWER_E5.
     */
    public static final int INDEX_U0 = 0x27;
    public static final int INDEX_U1 = 0x01;
    public static final int INDEX_U2 = 0x04;
    public static final int INDEX_U3 = 0x00;
    public static final int INDEX_U4 = 0x05;
    public static final int INDEX_U5 = 0x29;
    public static final int INDEX_V = 0x08;
    public static final int INDEX_V0 = 0x28;
    public static final int INDEX_V2 = 0x05;
    public static final int INDEX_V3 = 0x01;
    public static final int INDEX_V4 = 0x06;
    public static final int INDEX_V5 = 0x2a;
    public static final int INDEX_W = 0x09;
    public static final int INDEX_W0 = 0x29;
    public static final int INDEX_W1 = 0x00;
    public static final int INDEX_W2 = 0x06;
    public static final int INDEX_W3 = 0x02;
    public static final int INDEX_W4 = 0x07;
    public static final int INDEX_W5 = 0x2b;
    public static final int INDEX_X = 0x0a;
    /**
     * INDEX_X2 jumps from INDEX_W2's 0x06 to 0x0a (10), leaving 7 to 9 unnamed, and INDEX_Y2
     * follows at 0x0b.
     */
    public static final int INDEX_X2 = 0x0a;
    public static final int INDEX_X3 = 0x03;
    public static final int INDEX_X4 = 0x08;
    public static final int INDEX_X5 = 0x2c;
    public static final int INDEX_Y = 0x0b;
    /**
     * INDEX_Y0 and INDEX_Z0 drop back to 0x00 and 0x01 after INDEX_W0's 0x29, so the 0-suffixed
     * names do not form one rising sequence.
     */
    public static final int INDEX_Y0 = 0x00;
    public static final int INDEX_Y1 = 0x00;
    public static final int INDEX_Y2 = 0x0b;
    public static final int INDEX_Y3 = 0x04;
    public static final int INDEX_Y4 = 0x09;
    public static final int INDEX_Y5 = 0x2d;
    public static final int INDEX_Z = 0x0c;
    public static final int INDEX_Z0 = 0x01;
    public static final int INDEX_Z1 = 0x01;
    public static final int INDEX_Z3 = 0x05;
    public static final int INDEX_Z4 = 0x0a;
    public static final int INDEX_Z5 = 0x2e;
    /**
     * INDEX_LOWER_A0 through INDEX_LOWER_E0 run 0x0d to 0x11 (13 to 17). Any array read with
     * INDEX_LOWER_E0 needs at least 18 entries.
     */
    public static final int INDEX_LOWER_A0 = 0x0d;
    public static final int INDEX_LOWER_A1 = 0x02;
    public static final int INDEX_LOWER_A2 = 0x02;
    /**
     * The lowercase 3-suffixed names count in short runs that return to 0x00 at _A3, _D3, _G3,
     * _J3, _N3, _R3 and _V3. The highest is INDEX_LOWER_Z3 at 0x04, so each fits any array of five
     * or more entries.
     */
    public static final int INDEX_LOWER_A3 = 0x00;
    public static final int INDEX_LOWER_A4 = 0x06;
    public static final int INDEX_LOWER_A5 = 0x0c;
    public static final int INDEX_LOWER_A6 = 0x2f;
    /**
     * INDEX_LOWER_B through INDEX_LOWER_I count 0x00 to 0x07. The count restarts at INDEX_LOWER_K
     * and INDEX_LOWER_O; the last run reaches 0x0b at INDEX_LOWER_Z.
     */
    public static final int INDEX_LOWER_B = 0x00;
    public static final int INDEX_LOWER_B0 = 0x0e;
    public static final int INDEX_LOWER_B1 = 0x03;
    public static final int INDEX_LOWER_B2 = 0x03;
    public static final int INDEX_LOWER_B3 = 0x01;
    public static final int INDEX_LOWER_B4 = 0x07;
    public static final int INDEX_LOWER_B5 = 0x0e;
    public static final int INDEX_LOWER_B6 = 0x30;
    public static final int INDEX_LOWER_C = 0x01;
    public static final int INDEX_LOWER_C0 = 0x0f;
    public static final int INDEX_LOWER_C1 = 0x04;
    public static final int INDEX_LOWER_C2 = 0x04;
    public static final int INDEX_LOWER_C4 = 0x08;
    public static final int INDEX_LOWER_C6 = 0x31;
    public static final int INDEX_LOWER_D = 0x02;
    public static final int INDEX_LOWER_D0 = 0x10;
    public static final int INDEX_LOWER_D1 = 0x05;
    public static final int INDEX_LOWER_D2 = 0x05;
    public static final int INDEX_LOWER_D3 = 0x00;
    public static final int INDEX_LOWER_D4 = 0x09;
    public static final int INDEX_LOWER_D5 = 0x00;
    public static final int INDEX_LOWER_D6 = 0x32;
    public static final int INDEX_LOWER_E = 0x03;
    public static final int INDEX_LOWER_E0 = 0x11;
    public static final int INDEX_LOWER_E1 = 0x06;
    public static final int INDEX_LOWER_E2 = 0x06;
    public static final int INDEX_LOWER_E3 = 0x01;
    public static final int INDEX_LOWER_E6 = 0x33;
    public static final int INDEX_LOWER_F = 0x04;
    public static final int INDEX_LOWER_F2 = 0x07;
    public static final int INDEX_LOWER_F4 = 0x00;
    /**
     * INDEX_LOWER_F5 holds 0x00, as INDEX_LOWER_D5 does. From INDEX_LOWER_G5 the count rises one
     * per letter to INDEX_LOWER_Z5 at 0x14 (20), which needs an array of at least 21 entries.
     */
    public static final int INDEX_LOWER_F5 = 0x00;
    public static final int INDEX_LOWER_F6 = 0x34;
    public static final int INDEX_LOWER_G = 0x05;
    /**
     * INDEX_LOWER_G0 breaks the run at 0x03, below INDEX_LOWER_E0's 0x11. INDEX_LOWER_I0 then
     * restarts at 0x00 and climbs without gaps to INDEX_LOWER_Z0 at 0x11, so INDEX_LOWER_G0 and
     * INDEX_LOWER_L0 both end up at 0x03.
     */
    public static final int INDEX_LOWER_G0 = 0x03;
    /**
     * INDEX_LOWER_G1 restarts the lowercase 1-suffixed count at 0x00. It restarts again at _K1,
     * _N1, _R1 and _U1, each run only a few letters long.
     */
    public static final int INDEX_LOWER_G1 = 0x00;
    public static final int INDEX_LOWER_G2 = 0x08;
    public static final int INDEX_LOWER_G3 = 0x00;
    public static final int INDEX_LOWER_G4 = 0x01;
    public static final int INDEX_LOWER_G5 = 0x01;
    public static final int INDEX_LOWER_G6 = 0x35;
    public static final int INDEX_LOWER_H = 0x06;
    public static final int INDEX_LOWER_H1 = 0x01;
    public static final int INDEX_LOWER_H2 = 0x09;
    public static final int INDEX_LOWER_H3 = 0x01;
    public static final int INDEX_LOWER_H4 = 0x02;
    public static final int INDEX_LOWER_H5 = 0x02;
    public static final int INDEX_LOWER_H6 = 0x36;
    public static final int INDEX_LOWER_I = 0x07;
    public static final int INDEX_LOWER_I0 = 0x00;
    public static final int INDEX_LOWER_I1 = 0x02;
    public static final int INDEX_LOWER_I2 = 0x0a;
    public static final int INDEX_LOWER_I4 = 0x03;
    public static final int INDEX_LOWER_I5 = 0x03;
    /**
     * INDEX_LOWER_I6 jumps from INDEX_LOWER_H6's 0x36 to 0x39 (57), leaving 0x37 and 0x38 unnamed.
     */
    public static final int INDEX_LOWER_I6 = 0x39;
    public static final int INDEX_LOWER_J0 = 0x01;
    public static final int INDEX_LOWER_J2 = 0x0b;
    public static final int INDEX_LOWER_J3 = 0x00;
    public static final int INDEX_LOWER_J4 = 0x04;
    public static final int INDEX_LOWER_J5 = 0x04;
    public static final int INDEX_LOWER_J6 = 0x3a;
    public static final int INDEX_LOWER_K = 0x00;
    public static final int INDEX_LOWER_K0 = 0x02;
    public static final int INDEX_LOWER_K1 = 0x00;
    public static final int INDEX_LOWER_K2 = 0x0c;
    public static final int INDEX_LOWER_K3 = 0x01;
    public static final int INDEX_LOWER_K4 = 0x05;
    public static final int INDEX_LOWER_K5 = 0x05;
    public static final int INDEX_LOWER_K6 = 0x3b;
    public static final int INDEX_LOWER_L = 0x01;
    public static final int INDEX_LOWER_L0 = 0x03;
    public static final int INDEX_LOWER_L1 = 0x01;
    public static final int INDEX_LOWER_L2 = 0x0d;
    public static final int INDEX_LOWER_L3 = 0x02;
    public static final int INDEX_LOWER_L4 = 0x06;
    public static final int INDEX_LOWER_L5 = 0x06;
    public static final int INDEX_LOWER_L6 = 0x3c;
    public static final int INDEX_LOWER_M = 0x02;
    public static final int INDEX_LOWER_M0 = 0x04;
    public static final int INDEX_LOWER_M2 = 0x0e;
    public static final int INDEX_LOWER_M4 = 0x07;
    public static final int INDEX_LOWER_M5 = 0x07;
    public static final int INDEX_LOWER_M6 = 0x3d;
    public static final int INDEX_LOWER_N0 = 0x05;
    public static final int INDEX_LOWER_N1 = 0x00;
    public static final int INDEX_LOWER_N2 = 0x0f;
    public static final int INDEX_LOWER_N3 = 0x00;
    public static final int INDEX_LOWER_N5 = 0x08;
    public static final int INDEX_LOWER_N6 = 0x3e;
    public static final int INDEX_LOWER_O = 0x00;
    public static final int INDEX_LOWER_O0 = 0x06;
    public static final int INDEX_LOWER_O1 = 0x01;
    public static final int INDEX_LOWER_O2 = 0x10;
    public static final int INDEX_LOWER_O3 = 0x01;
    public static final int INDEX_LOWER_O4 = 0x00;
    public static final int INDEX_LOWER_O5 = 0x09;
    public static final int INDEX_LOWER_O6 = 0x3f;
    public static final int INDEX_LOWER_P = 0x01;
    public static final int INDEX_LOWER_P0 = 0x07;
    public static final int INDEX_LOWER_P1 = 0x02;
    /**
     * INDEX_LOWER_P2 jumps from INDEX_LOWER_O2's 0x10 to 0x13 (19), skipping 0x11 and 0x12.
     * INDEX_LOWER_S2 then restarts at 0x00.
     */
    public static final int INDEX_LOWER_P2 = 0x13;
    public static final int INDEX_LOWER_P3 = 0x02;
    public static final int INDEX_LOWER_P4 = 0x01;
    public static final int INDEX_LOWER_P5 = 0x0a;
    /**
     * 0x40 is 64, the largest INDEX value in the class. It is the last position of the 65-entry
     * STYLEABLE_LOWER_E5 and out of range for every other array here.
     */
    public static final int INDEX_LOWER_P6 = 0x40;
    public static final int INDEX_LOWER_Q = 0x02;
    public static final int INDEX_LOWER_Q0 = 0x08;
    public static final int INDEX_LOWER_Q2 = 0x14;
    public static final int INDEX_LOWER_Q4 = 0x02;
    public static final int INDEX_LOWER_Q5 = 0x0b;
    public static final int INDEX_LOWER_R = 0x03;
    public static final int INDEX_LOWER_R0 = 0x09;
    public static final int INDEX_LOWER_R1 = 0x00;
    public static final int INDEX_LOWER_R3 = 0x00;
    public static final int INDEX_LOWER_R4 = 0x03;
    public static final int INDEX_LOWER_R5 = 0x0c;
    /**
     * INDEX_LOWER_R6 restarts the 6-suffixed names at 0x00 after INDEX_LOWER_P6's 0x40, and
     * INDEX_LOWER_S6 and INDEX_LOWER_T6 follow at 0x01 and 0x02.
     */
    public static final int INDEX_LOWER_R6 = 0x00;
    public static final int INDEX_LOWER_S = 0x04;
    public static final int INDEX_LOWER_S0 = 0x0a;
    public static final int INDEX_LOWER_S1 = 0x01;
    public static final int INDEX_LOWER_S2 = 0x00;
    public static final int INDEX_LOWER_S3 = 0x01;
    public static final int INDEX_LOWER_S4 = 0x04;
    public static final int INDEX_LOWER_S5 = 0x0d;
    public static final int INDEX_LOWER_S6 = 0x01;
    public static final int INDEX_LOWER_T = 0x05;
    public static final int INDEX_LOWER_T0 = 0x0b;
    public static final int INDEX_LOWER_T2 = 0x01;
    public static final int INDEX_LOWER_T3 = 0x02;
    public static final int INDEX_LOWER_T4 = 0x05;
    public static final int INDEX_LOWER_T5 = 0x0e;
    public static final int INDEX_LOWER_T6 = 0x02;
    public static final int INDEX_LOWER_U = 0x06;
    public static final int INDEX_LOWER_U0 = 0x0c;
    public static final int INDEX_LOWER_U1 = 0x00;
    public static final int INDEX_LOWER_U2 = 0x02;
    public static final int INDEX_LOWER_U4 = 0x06;
    public static final int INDEX_LOWER_U5 = 0x0f;
    public static final int INDEX_LOWER_V = 0x07;
    public static final int INDEX_LOWER_V0 = 0x0d;
    public static final int INDEX_LOWER_V1 = 0x01;
    public static final int INDEX_LOWER_V3 = 0x00;
    public static final int INDEX_LOWER_V4 = 0x07;
    public static final int INDEX_LOWER_V5 = 0x10;
    public static final int INDEX_LOWER_W = 0x08;
    public static final int INDEX_LOWER_W0 = 0x0e;
    public static final int INDEX_LOWER_W1 = 0x02;
    public static final int INDEX_LOWER_W2 = 0x01;
    public static final int INDEX_LOWER_W3 = 0x01;
    public static final int INDEX_LOWER_W4 = 0x08;
    public static final int INDEX_LOWER_W5 = 0x11;
    public static final int INDEX_LOWER_X = 0x09;
    public static final int INDEX_LOWER_X0 = 0x0f;
    public static final int INDEX_LOWER_X1 = 0x03;
    public static final int INDEX_LOWER_X2 = 0x02;
    public static final int INDEX_LOWER_X3 = 0x02;
    public static final int INDEX_LOWER_X4 = 0x09;
    public static final int INDEX_LOWER_X5 = 0x12;
    public static final int INDEX_LOWER_Y = 0x0a;
    public static final int INDEX_LOWER_Y0 = 0x10;
    public static final int INDEX_LOWER_Y1 = 0x04;
    public static final int INDEX_LOWER_Y2 = 0x03;
    public static final int INDEX_LOWER_Y3 = 0x03;
    public static final int INDEX_LOWER_Y4 = 0x0a;
    public static final int INDEX_LOWER_Y5 = 0x13;
    public static final int INDEX_LOWER_Z = 0x0b;
    public static final int INDEX_LOWER_Z0 = 0x11;
    public static final int INDEX_LOWER_Z1 = 0x05;
    public static final int INDEX_LOWER_Z2 = 0x04;
    public static final int INDEX_LOWER_Z3 = 0x04;
    public static final int INDEX_LOWER_Z4 = 0x0b;
    public static final int INDEX_LOWER_Z5 = 0x14;
    /**
     * Unlike the INDEX values, these arrays are not compile-time constants. Each is built once
     * when the class is initialized, and every read returns that same array object. Within each
     * array smaller values such as 16842964 always come before larger ones such as 2130969028.
     */
    public static final int[] STYLEABLE_LOWER_A = {16842964, 16843919, 16844096, 2130969028, 2130969062, 2130969378, 2130969379, 2130969770};
    public static final int[] STYLEABLE_LOWER_J = {2130969374, 2130969375, 2130969376};
    public static final int[] STYLEABLE_LOWER_N = {2130968654, 2130968665, 2130968666, 2130968668, 2130968669, 2130968670, 2130969168, 2130969169, 2130969472, 2130969557, 2130969991, 2130969992};
    public static final int[] STYLEABLE_A = {16843065, 2130969155, 2130969216, 2130969506, 2130969690, 2130969693, 2130969954, 2130969957, 2130969959};
    public static final int[] STYLEABLE_J = {16843072, 2130969265};
    /**
     * The value 2130969680 sits at position 17 of this 19-entry array but at position 0 of
     * STYLEABLE_LOWER_F3. An index taken from one array gives a different entry, or runs past the
     * end, when applied to another.
     */
    public static final int[] STYLEABLE_M = {16843039, 16843040, 16843840, 2130968663, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968685, 2130968686, 2130968687, 2130969144, 2130969571, 2130969573, 2130969574, 2130969577, 2130969680, 2130969683};
    public static final int[] STYLEABLE_LOWER_F0 = {16843071, 16843072, 2130968738, 2130968739, 2130968740, 2130968744, 2130968745, 2130968748, 2130968891, 2130968892, 2130968894, 2130968895, 2130968897};
    /**
     * Forty-two entries, positions 0x00 to 0x29; it is the longest array after STYLEABLE_LOWER_E5.
     */
    public static final int[] STYLEABLE_LOWER_H0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968768, 2130968769, 2130968772, 2130968773, 2130968775, 2130968776, 2130968777, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968790, 2130968791, 2130968792, 2130968794, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130969050, 2130969156, 2130969196, 2130969201, 2130969651, 2130969680, 2130969683, 2130969696, 2130969882, 2130969899};
    public static final int[] STYLEABLE_X0 = {2130968767, 2130968786, 2130968787, 2130968788, 2130969677, 2130969713, 2130969715};
    public static final int[] STYLEABLE_LOWER_F1 = {2130969217, 2130969219, 2130969220};
    public static final int[] STYLEABLE_LOWER_J1 = {2130968810, 2130968813};
    public static final int[] STYLEABLE_LOWER_M1 = {2130968811, 2130969459, 2130969678};
    public static final int[] STYLEABLE_LOWER_Q1 = {2130968677, 2130968678};
    /**
     * Twenty-four entries, so INDEX values up to 0x17 (23) are in range. INDEX_A0 (0x12) fits,
     * while INDEX_N4 (0x19) would overrun it.
     */
    public static final int[] STYLEABLE_LOWER_T1 = {16842766, 2130968663, 2130968664, 2130968691, 2130969028, 2130969050, 2130969084, 2130969085, 2130969156, 2130969170, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969475, 2130969624, 2130969651, 2130969680, 2130969683, 2130969696, 2130969984};
    /**
     * A one-entry array allows only position 0. Any nonzero INDEX read against it makes Java throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_J1 = {2130968677};
    public static final int[] STYLEABLE_L1 = {2130969282, 2130969382};
    public static final int[] STYLEABLE_O1 = {16843017, 16843264, 2130969138};
    public static final int[] STYLEABLE_S1 = {2130969214, 2130969218};
    public static final int[] STYLEABLE_V1 = {16843296};
    public static final int[] STYLEABLE_X1 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968663, 2130968664, 2130968908, 2130969028, 2130969195, 2130969197, 2130969198, 2130969199, 2130969202, 2130969203, 2130969651, 2130969680, 2130969683, 2130969772, 2130969773};
    public static final int[] STYLEABLE_LOWER_R2 = {2130968766, 2130969677, 2130969715};
    public static final int[] STYLEABLE_LOWER_V2 = {16843277, 2130968972, 2130968973, 2130968974, 2130968975, 2130969556, 2130969635, 2130970021, 2130970022, 2130970023};
    public static final int[] STYLEABLE_E2 = {16843191, 16843192, 16843193, 16843194, 2130969263, 2130969275, 2130969276, 2130969283, 2130969284, 2130969288};
    public static final int[] STYLEABLE_P2 = {16843237, 2130968741, 2130968768, 2130968770, 2130968771, 2130968772, 2130969651, 2130969680, 2130969683, 2130969766, 2130969772, 2130969773};
    public static final int[] STYLEABLE_Z2 = {2130968723, 2130969985};
    /**
     * STYLEABLE_Z2 and STYLEABLE_LOWER_C3 hold the same two values but are distinct array objects,
     * so == between them is false while Arrays.equals is true.
     */
    public static final int[] STYLEABLE_LOWER_C3 = {2130968723, 2130969985};
    public static final int[] STYLEABLE_LOWER_F3 = {2130969680, 2130969683};
    /**
     * STYLEABLE_LOWER_I3 and STYLEABLE_LOWER_M3 differ only in their first entry. Their shared
     * 16844159 and 2130969381 sit at positions 1 and 2 in both.
     */
    public static final int[] STYLEABLE_LOWER_I3 = {16843958, 16844159, 2130969381};
    public static final int[] STYLEABLE_LOWER_M3 = {16842804, 16844159, 2130969381};
    public static final int[] STYLEABLE_LOWER_Q3 = {2130969548, 2130969782, 2130969926};
    public static final int[] STYLEABLE_LOWER_U3 = {16843093, 16843097, 16843173, 2130969423, 2130969680};
    public static final int[] STYLEABLE_A3 = {2130968663, 2130969028, 2130969261, 2130969262, 2130969267, 2130969268, 2130969272, 2130969273, 2130969274, 2130969286, 2130969287, 2130969288, 2130969299, 2130969499};
    public static final int[] STYLEABLE_P3 = {2130969459};
    public static final int[] STYLEABLE_R3 = {2130968684};
    public static final int[] STYLEABLE_T3 = {2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914};
    public static final int[] STYLEABLE_LOWER_E4 = {16843039, 2130968612, 2130968635, 2130968660, 2130968663, 2130968664, 2130969028, 2130969470};
    /**
     * Twenty-six entries: values rise by exactly one from 2130969803 at position 0 to 2130969824
     * at position 21. From position 22 the step varies, so position 22 holds 2130969826, not
     * 2130969825.
     */
    public static final int[] STYLEABLE_LOWER_N4 = {2130969803, 2130969804, 2130969805, 2130969806, 2130969807, 2130969808, 2130969809, 2130969810, 2130969811, 2130969812, 2130969813, 2130969814, 2130969815, 2130969816, 2130969817, 2130969818, 2130969819, 2130969820, 2130969821, 2130969822, 2130969823, 2130969824, 2130969826, 2130969828, 2130969829, 2130969830};
    /**
     * Sixteen entries, so only INDEX values 0x00 to 0x0f are in range; INDEX_LOWER_E0 (0x11), for
     * instance, would overrun it.
     */
    public static final int[] STYLEABLE_O4 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969124, 2130969133, 2130969837, 2130969893};
    public static final int[] STYLEABLE_LOWER_C5 = {2130969888};
    /**
     * Sixty-five entries, positions 0x00 to 0x40. Read at INDEX_Z5 (0x2e = 46) it yields
     * 2130969583: five small values fill positions 0 to 4, and the run starting at 2130969581
     * begins at position 44.
     */
    public static final int[] STYLEABLE_LOWER_E5 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969063, 2130969151, 2130969152, 2130969153, 2130969154, 2130969162, 2130969163, 2130969164, 2130969165, 2130969581, 2130969582, 2130969583, 2130969584, 2130969585, 2130969596, 2130969597, 2130969598, 2130969620, 2130969621, 2130969622, 2130969680, 2130969683, 2130969757, 2130969758, 2130969759, 2130969760, 2130969761, 2130969786, 2130969787, 2130969788};
    /**
     * Values may repeat across arrays: 16842804 also opens STYLEABLE_LOWER_H0 and
     * STYLEABLE_LOWER_M3, each time at position 0.
     */
    public static final int[] STYLEABLE_LOWER_Q6 = {16842804, 2130969048, 2130969049};
}
