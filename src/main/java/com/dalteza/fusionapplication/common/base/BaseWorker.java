package com.dalteza.fusionapplication.common.base;

import fn.c_2;

/**
 * Abstract and empty; its whole contract comes from the listed interfaces.
 */
public abstract class BaseWorker implements bn.d_2,
        c_2.b_2,
        hn.a_2 {
}
