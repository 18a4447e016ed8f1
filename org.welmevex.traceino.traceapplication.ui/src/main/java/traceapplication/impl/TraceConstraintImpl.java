/*
 * A constraint object with a language name and a constraint body, two single-valued string
 * attributes that stay null until set.
 */
package traceapplication.impl;

import traceapplication.TraceConstraint;

public class TraceConstraintImpl extends TraceapplicationObjectImpl implements TraceConstraint {

	public TraceConstraintImpl() {
		super("TraceConstraint");
	}

	public String getLang() {
		return get("lang");
	}

	public void setLang(String value) {
		set("lang", value);
	}

	public String getValue() {
		return get("value");
	}

	public void setValue(String value) {
		set("value", value);
	}
}
