package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * Codes of the WALLET family. The client acts on none of them, so none is declared and find
 * rejects every code, as the other families do for codes they do not know.
 */
public enum WalletContentResponseCode implements ContentResponseCode {
    ;

    public static WalletContentResponseCode find(int code) {
        for (WalletContentResponseCode arrayItem : WalletContentResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid WalletContentResponseCode code: " + code);
    }

    @Override
    public final int getCode() {
        return 0;
    }

    @Override
    public final String getName() {
        return name();
    }

    @Override
    public final ContentResponseType getType() {
        return TSMContentResponseType.WALLET;
    }

    @Override
    public final boolean isError() {
        return false;
    }
}
