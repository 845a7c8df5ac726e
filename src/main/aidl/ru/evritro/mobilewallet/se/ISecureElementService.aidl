package ru.evritro.mobilewallet.se;

import ru.evritro.mobilewallet.se.model.IByteArray;
import ru.evritro.mobilewallet.se.model.IStringArray;

interface ISecureElementService {
    void recreateNfcConnection();
    boolean restoreConnection(int se);
    String openConnection(int se);
    void closeConnection(int se);
    boolean isConnected(int se);
    int startSeSession(int se);
    int finishSeSession(int se);
    int enableEmulation(int se);
    int disableEmulation();
    String getSpbmCardImageCommandExecution(int se, String aid);
    String getUmarshCardImageCommandExecution(int se, String aid);
    String getShtihMCardImageCommandExecution(int se, String aid);
    IByteArray sendApdu(int se, in IByteArray apdu);
    IByteArray getData(int se, boolean throwAll);
    String requestBalance(int se, String aid);
    int appletCommandsExecution(int se, in IStringArray script);
    void enableNfc();
    void lock(String caller);
    void unlock(String caller);
}
