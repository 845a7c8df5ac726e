package ru.cyvitec.mobilewallet.se.api.rules;

import java.lang.reflect.Array;

/**
 * Passes only for an array in which mSuccessNumber elements satisfy mRule.
 */
class ArrayElementValidationRule extends ArrayValidationRule {
    private ValidationRule mRule;
    private int mSuccessNumber;

    public ArrayElementValidationRule(ValidationRule rule, int successNumber) {
        super();
        mRule = rule;
        mSuccessNumber = successNumber;
    }

    @Override
    public boolean validate(Object obj) {
        boolean isArray = super.validate(obj);
        if (isArray) {
            int len = Array.getLength(obj);
            // Each matching element counts a copy of mSuccessNumber down, and reaching zero returns
            // true at once. Too few matches give false.
            int remaining = mSuccessNumber;
            for (int i = 0; i < len; ++i) {
                if (mRule.validate(Array.get(obj, i))) {
                    remaining--;
                }
                if (remaining == 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
