package states;

import java.io.Serializable;

/**
 * The view states the taxi overview panel shows beside its rows (TaxiViewModel.states,
 * TaxiView.showTaxiOverview). No member of it is called by the screen's code.
 */
public final class ViewStates implements Serializable {
}
