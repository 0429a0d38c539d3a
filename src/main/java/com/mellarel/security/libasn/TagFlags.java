package com.mellarel.security.libasn;

/**
 * Class and constructed flags of a tag byte
 */
class TagFlags {
    static byte universalClass = (byte)0x00;
    static byte applicationClass = (byte)0x40;
    static byte contextClass = (byte)0x80;
    static byte privateClass = (byte)0xC0;
    static byte constructedFlag = (byte)0x20;
}
