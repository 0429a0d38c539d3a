// Stand-in for the Allegion-style security module's key kinds (no registry serves the SDK): a key
// pair or a secret key, the two kinds KeyManager keeps under an alias.
package com.allegion.alsecurity.enums;

public enum AlKeyType {
    KEY_PAIR,
    SECRET_KEY
}
