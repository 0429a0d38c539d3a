/*
 * Declares an empty package-private class with no members.
 */
package com.norvevik.mobileaccesscore;

class EmptyPlaceholder {

}
