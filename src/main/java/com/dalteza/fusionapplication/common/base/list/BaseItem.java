package com.dalteza.fusionapplication.common.base.list;

import java.io.Serializable;

/**
 * Base of the list models (offers, spaces, bookings, taxi overview). Serializable, since screens
 * hand a selected item on in a Bundle.
 */
public abstract class BaseItem implements Serializable {
}
