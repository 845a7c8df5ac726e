/*
 * Callbacks through which server-side work reaches its host to report finished processes, socket
 * state and the wallet id, and to trigger looping and checks.
 */
package com.ixnebex.mobilewallet.service;

import com.ixnebex.mobilewallet.service.events.SeDumpUtils;
import com.ixnebex.mobilewallet.service.processes.AbstractProcess;

public interface ServerEventListener {

    SeDumpUtils createSeDumpUtils();

    void processFinished(AbstractProcess process);

    void wakeUpScriptLooper(String source);

    void setWalletId(String id);

    void checkDefaultCardState();

    void checkPeriodicData();

    void socketStateChanged(boolean connected);

}
