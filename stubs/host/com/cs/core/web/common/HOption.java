package com.cs.core.web.common;

import org.apache.click.control.Option;

// Stand-in for the monitoring server (host): a check list option that can be disabled or checked.
public class HOption extends Option {

	private static final long serialVersionUID = 1L;

	private final boolean disabled;
	private final boolean checked;

	public HOption(String value, String label, boolean disabled, boolean checked) {
		super(value, label);
		this.disabled = disabled;
		this.checked = checked;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public boolean isChecked() {
		return checked;
	}
}
