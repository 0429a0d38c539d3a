/*
 * Waits two seconds, then runs the processor again on its stored device; if the wait is
 * interrupted, this is logged and processing goes ahead early.
 */
package com.dallanex.kastlesdk.allegion;

import com.dallanex.kastlesdk.logging.KSLogger;

class KSBLEAllegionReprocessTask implements Runnable {

    KSBLEAllegionProcessor processor;

    @Override
    public void run() {
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            KSLogger.exception(null, KSBLEAllegionProcessor.logTag, e);
        }

        processor.process(processor.allegionDevice);
    }
}
