package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Told how opening a Salto door goes.
 */
public interface SaltoAccessListener {
    void onPeripheralFound();

    void onSaltoAccessCompleted(SaltoAccessResult result, SaltoError error);
}
