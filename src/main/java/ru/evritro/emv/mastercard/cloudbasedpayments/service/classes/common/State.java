package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common;

import java.util.Arrays;
import java.util.List;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.profile.Action;

/**
 Internal state of the mobile SDK together with the actions allowed in it.
 */
public enum  State {

    /** Card Device is not initialized.
     possible actions: INITIALIZE, STOP */
    STOPPED(Arrays.asList(Action.INITIALIZE, Action.STOP)),

    /** Card Device is initialized.
     possible actions: CL_START, STOP */
    INITIALIZED(Arrays.asList(Action.CL_START, Action.STOP)),


    /** Contactless session started, application not selected.
     possible actions: SELECT_PPSE, SELECT_AID, SELECT_AID_ALTERNATE, CANCEL, STOP */
    CL_NOT_SELECTED(Arrays.asList(Action.SELECT_PPSE, Action.SELECT_AID, Action.SELECT_AID_ALTERNATE, Action.CANCEL, Action.STOP)),


    /** Contactless session started, application selected.
     possible actions: SELECT_PPSE, GPO, SELECT_AID, SELECT_AID_ALTERNATE, CANCEL, STOP */
    CL_SELECTED(Arrays.asList(Action.SELECT_PPSE, Action.GPO, Action.SELECT_AID, Action.SELECT_AID_ALTERNATE, Action.CANCEL, Action.STOP)),

    /** GPO called and contactless transaction initiated.
     possible actions: SELECT_PPSE, READ_RECORD, GENERATE_AC, CCC, CANCEL, STOP */
    CL_INITIATED(Arrays.asList(Action.SELECT_PPSE, Action.READ_RECORD, Action.GENERATE_AC, Action.CCC, Action.CANCEL, Action.STOP));


    private List<Action> actions;

    /**
     * Each state keeps the list given here. STOP is allowed in every state, and only STOPPED
     * allows INITIALIZE.
     */
    State(List<Action> actions)
    {
        this.actions = actions;
    }

    /** Returns list of actions which are allowed to call from current state */
    final public List<Action> getActions()
    {
        // The list comes from Arrays.asList and is shared by every caller. Elements can be
        // replaced but not added or removed, and any change alters this state's allowed actions
        // for everyone.
        return actions;
    }

}
