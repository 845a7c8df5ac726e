/*
 * Reads the result of a wallet-blocking query and writes the block deadline and block state into a
 * ClientStateType. Only a process in state 2 yields data. In that case the constructor parses
 * blockedUntil and, for an OK code, picks the DEFAULT block state. updateData copies those values
 * onto the client state.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.ResultWrapper;
import com.ixnebex.mobilewallet.types.data.ClientStateType;

import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;

public class WalletBlockingStateResultWrapper implements ResultWrapper {
    private static final String KEY_BLOCKED_UNTIL = "blockedUntil";
    private boolean mSuccess;
    private Long mTime;
    private ClientStateType.WalletBlockedState mState;

    public WalletBlockingStateResultWrapper(AbstractProcess process) {
        if (process.getState() == 2) {
            mSuccess = true;
            String blockedUntil = process.getParams().get(KEY_BLOCKED_UNTIL);
            if(blockedUntil != null){
                // Long.valueOf throws NumberFormatException if the parameter is not a decimal
                // number.
                mTime = Long.valueOf(blockedUntil);
            }
            if(process.getCode() == CommonContentResponseCode.OK){
                mState = ClientStateType.WalletBlockedState.DEFAULT;
            }
        }
    }

    @Override
    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public DataType updateData(DataType data) {
        if (data instanceof ClientStateType) {
            ClientStateType state = (ClientStateType) data;
            if (isSuccess()) {
                if (mTime != null) {
                    state.setBlockedUntil(mTime);
                }
                // An OK code overrides any parsed deadline with -1, so this block must stay after
                // the one above.
                if (mState != null) {
                    state.setBlockedUntil(-1L);
                    state.setBlockedState(mState);
                }
            }
        }
        // The same object is returned for every type; other types pass through unchanged.
        return data;
    }
}
