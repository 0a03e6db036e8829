package com.cs.core.web.common;

import org.apache.click.control.Option;
import org.apache.click.extras.control.CheckList;
import org.apache.click.util.HtmlStringBuffer;

// Stand-in for the monitoring server (host): a check list whose options may be disabled or
// checked one by one, with a select-all option of value "addAll".
public class HCheckList extends CheckList {

	private static final long serialVersionUID = 1L;

	private boolean selectAll;

	public HCheckList(String name, String label) {
		super(name, label);
	}

	public void enableSelectAllOption(boolean selectAll) {
		this.selectAll = selectAll;
	}

	public void setWidth(String width) {
		setStyle("width", width);
	}

	public void render(HtmlStringBuffer buffer) {
		setStyle("height", getHeight());
		buffer.elementStart("div");
		buffer.appendAttribute("id", getId());
		appendAttributes(buffer);
		buffer.closeTag();
		if (selectAll) {
			renderOption(buffer, new HOption("addAll", "Select all", false, false));
		}
		for (Option option : getOptionList()) {
			renderOption(buffer, option);
		}
		buffer.elementEnd("div");
	}

	private void renderOption(HtmlStringBuffer buffer, Option option) {
		boolean disabled = option instanceof HOption && ((HOption) option).isDisabled();
		boolean checked = (option instanceof HOption && ((HOption) option).isChecked())
				|| getSelectedValues().contains(option.getValue());
		buffer.append("<label><input type=\"checkbox\"");
		buffer.appendAttribute("name", getName());
		buffer.appendAttributeEscaped("value", option.getValue());
		if (checked) {
			buffer.appendAttribute("checked", "checked");
		}
		if (disabled) {
			buffer.appendAttributeDisabled();
		}
		buffer.append("/>");
		buffer.appendEscaped(option.getLabel());
		buffer.append("</label>\n");
	}
}
