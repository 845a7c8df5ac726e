/*
 * Maps each state to the states allowed to follow it. Every list contains the state itself and
 * STOPPED, so staying put or stopping is always allowed. From STOPPED the only way forward is
 * INITIALIZED. A state with no entry gets null from get.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.State;

final class StateTransitions extends HashMap<State, List<State>> {

    StateTransitions() {
        put(State.STOPPED, Arrays.asList(State.INITIALIZED, State.STOPPED));
        put(State.INITIALIZED, Arrays.asList(State.INITIALIZED, State.CL_NOT_SELECTED, State.STOPPED));
        put(State.CL_NOT_SELECTED, Arrays.asList(State.CL_NOT_SELECTED, State.CL_SELECTED, State.INITIALIZED, State.STOPPED));
        put(State.CL_SELECTED, Arrays.asList(State.CL_NOT_SELECTED, State.CL_SELECTED, State.CL_INITIATED, State.INITIALIZED, State.STOPPED));
        put(State.CL_INITIATED, Arrays.asList(State.CL_NOT_SELECTED, State.CL_INITIATED, State.INITIALIZED, State.STOPPED));
    }
}
