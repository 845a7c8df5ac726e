/*
 * Creates every rule type, and is the only public route to them because the rule classes are
 * package-private. Each method checks its arguments first. A null or non-positive argument throws
 * IllegalArgumentException, and the message names the rule to use instead. Rules combine by
 * passing one as the inner rule of another, for example a method rule whose result feeds an array
 * element rule.
 */
package ru.cyvitec.mobilewallet.se.api.rules;

import ru.cyvitec.mobilewallet.se.api.InstanceParam;

public class ValidationRulesFactory {

	public static ValidationRule createStubValidationRule() {
		return new StubValidationRule();
	}

	public static ValidationRule createNullValidationRule() {
		return new NullValidationRule();
	}

	/**
	 * The value rule calls value.equals on each input, so a null value is refused here.
	 */
	public static ValidationRule createValueValidationRule(Object value) throws IllegalArgumentException {
		if (value == null) {
			throw new IllegalArgumentException("value must not be null, for null " +
					"value validation use NullValidationRule");
		}

		return new ValueValidationRule(value);
	}

	public static ValidationRule createArrayValidationRule() {
		return new ArrayValidationRule();
	}

	public static ValidationRule createStringValidationRule(String value) throws IllegalArgumentException {
		if (value == null) {
			throw new IllegalArgumentException("value must not be null, for null " +
					"value validation use NullValidationRule");
		}

		return new StringValidationRule(value);
	}

	/**
	 * With successNumber 2, elements that pass, fail, pass give true at the third element; fewer
	 * than two passes give false.
	 */
	public static ValidationRule createArrayElementValidationRule(ValidationRule rule,
											int successNumber) {

		if (rule == null) {
			throw new IllegalArgumentException("rule must not be null, for array validation " +
					"without rule use ArrayValidationRule");
		}

		if (successNumber <= 0) {
			throw new IllegalArgumentException("successNumber must be bigger then 0, for " +
					"array validation without success validation use ArrayValidationRule");
		}

		return new ArrayElementValidationRule(rule, successNumber);
	}

	/**
	 * An empty params array looks up a method that takes no arguments.
	 */
	public static ValidationRule createMethodValidationRule(ValidationRule rule, String methodName, InstanceParam[] params) {
		if (rule == null) {
			throw new IllegalArgumentException("rule must not be null");
		}

		if (methodName == null) {
			throw new IllegalArgumentException("methodName must not be null");
		}

		if (params == null) {
			throw new IllegalArgumentException("params list must not be null, " +
					"use empty array if no params required");
		}

		return new MethodValidationRule(rule, methodName, params);
	}

    /**
     * Both times are milliseconds, since the rule waits with Object.wait.
     */
    public static ValidationRule createWaitForSuccessValidationRule(ValidationRule rule, long waitStep, long waitLimit) {
        if (rule == null) {
            throw new IllegalArgumentException("rule must not be null");
        }

        if (waitStep <= 0) {
            throw new IllegalArgumentException("waitStep must be bigger then 0");
        }

        if (waitLimit <= 0) {
            throw new IllegalArgumentException("waitLimit must be bigger then 0");
        }

        return new WaitForSuccessValidationRule(rule, waitStep, waitLimit);
    }

    /**
     * A null class would throw on every check.
     */
    public static ValidationRule createInstanceOfValidationRule(Class<?> classInstance) {
        if (classInstance == null) {
            throw new IllegalArgumentException("classInstance must not be null");
        }

        return new InstanceOfValidationRule(classInstance);
    }
}
