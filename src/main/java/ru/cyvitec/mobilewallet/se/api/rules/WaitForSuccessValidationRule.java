/*
 * Retries the inner rule on one object, waiting waitStep ms between tries until it passes or
 * waitLimit runs out, then returns one final check; interruption returns false.
 */
package ru.cyvitec.mobilewallet.se.api.rules;

class WaitForSuccessValidationRule implements ValidationRule {

    private ValidationRule mRule;
    private long mWaitStep, mWaitLimit;

    public WaitForSuccessValidationRule(ValidationRule rule, long waitStep, long waitLimit) {
        mRule = rule;
        mWaitStep = waitStep;
        mWaitLimit = waitLimit;
    }

    @Override
    public boolean validate(Object obj) {
        try {
            long remaining = mWaitLimit;
            // With step 100 and limit 250, remaining goes 150, 50, -50, so at most three waits.
            while (!mRule.validate(obj) && remaining > 0) {
                remaining -= mWaitStep;
                synchronized (this) {
                    wait(mWaitStep);
                }
            }
        } catch (InterruptedException e) {
            return false;
        }

        return mRule.validate(obj);
    }
}
