package com.dalteza.fusionapplication.feature.taxi.state;

/**
 * An event that the current taxi state cannot take. Unchecked: TaxiPresenter calls
 * TaxiState.transition without handling it.
 */
public class IllegalStateActionException extends IllegalStateException {

    public IllegalStateActionException(String message) {
        super(message);
    }
}
