package ru.evritro.emv.mastercard.cloudbasedpayments;

import java.util.HashMap;
import java.util.List;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.State;

/**
 * The allowed state changes, as StateTransitions lists them.
 */
final class StateMachineMap extends HashMap<State, List<State>> {

    StateMachineMap() {
        super(new StateTransitions());
    }
}
