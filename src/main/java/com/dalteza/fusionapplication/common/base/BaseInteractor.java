package com.dalteza.fusionapplication.common.base;

/**
 * Base of the interactors that call the repositories for a presenter and hand the results to its
 * listener.
 */
public abstract class BaseInteractor {
}
