/*
 * Wraps a set of name-value parameters used as a filter. Equality and hash code depend only on
 * that set, so two filters with the same parameters are interchangeable as map or set keys.
 */
package ru.telvilor.innovation.tsm.backend.api.model.core;

import java.util.HashSet;
import java.util.Set;

import ru.telvilor.innovation.tsm.backend.api.model.NameValueParam;

public class ServiceOfferFilter {
	private Set<NameValueParam> params;

	public ServiceOfferFilter() {
		params = new HashSet<>();
	}

	public ServiceOfferFilter(final Set<NameValueParam> params) {
		// Keeps the given set itself, so addParam writes into the caller's set, and a null set
		// makes addParam, equals and hashCode throw.
		this.params = params;
	}

	public void addParam(final NameValueParam param) {
		params.add(param);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof ServiceOfferFilter)) return false;

		final ServiceOfferFilter that = (ServiceOfferFilter) o;

		return params.equals(that.params);
	}

	public Set<NameValueParam> getParams() {
		return params;
	}

	@Override
	public int hashCode() {
		// Changes whenever params change, so a filter mutated after being put into a hash
		// collection can no longer be found there.
		return params.hashCode();
	}
}
