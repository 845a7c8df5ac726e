/*
 * Callback contract that supplies a key set and a getCplc string and receives boolean state
 * changes.
 */
package ru.evritro.mobilewallet.se.common;

public interface ApduQueueListener {
    public void changeState(boolean status);

    public String getKeySet();

    public String getCplc();
}
