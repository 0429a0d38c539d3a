// Stand-in for the Openpath-style SDK's generic reply (feedback) (not in the tree, not served): the app's
// OpenpathEventHandlerBase only passes it through, so it has no members.
package com.norvevik.mobileaccesscore;

public class OpenpathResponse {
}
