/*
 * Reports the start, success and failure of a named event, each with its profile flow and an
 * untyped Pair.
 */
package app.access;

import android.util.Pair;

interface EventReporter {
  void reportStart(String eventName, String profileFlow, 
                     Pair encryptionPair);

  void reportSuccess(String eventName, String profileFlow, 
                      Pair encryptionPair);

  void reportFailure(String eventName, String profileFlow, 
                      Pair encryptionPair);
}
