/*
 * Builds the activation proof for a mobile PIN change. The proof is the JSON of a
 * ChangeMobilePinRequest holding the old and new PIN, which are cached in ContentCache under the
 * process's service reference. No MPA data is produced.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.mobilewallet.content.ContentCache;
import com.ixnebex.mobilewallet.service.MobilePinWrapper;
import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.evritro.api.mcbpv1.ChangeMobilePinRequest;

public class ChangeMobilePinProofResultWrapper extends ProofResultWrapper{
    private String mServiceReference;

    public ChangeMobilePinProofResultWrapper(AbstractProcess process) {
        super(process);
        if (isSuccess()) {
            // The reference is read only on success; otherwise it stays null and the cache lookup
            // in createActivationProof uses null.
            mServiceReference = (String) process.getParams().get("serviceReference");
        }
    }

    @Override
    protected String createMpaData() {
        return null;
    }

    @Override
    protected String createActivationProof() {
        MobilePinWrapper mobilePinWrapper = ContentCache.getInstance().getMobilePin(mServiceReference);
        ChangeMobilePinRequest request = new ChangeMobilePinRequest();
        // When no PIN is cached, the request is still serialized, just without the PINs set.
        if (mobilePinWrapper != null) {
            request.setOldPin(mobilePinWrapper.getOldPin());
            request.setNewPin(mobilePinWrapper.getNewPin());
        }
        return GsonInstance.getGson().toJson(request);
    }
}
