/*
 * Wizard step that lists the Unispheres returned by UnisphereHelper in a sortable, paginated table
 * with Info, AddStorage and Delete links on each row. The constructor builds the table and resets
 * the unisphere and unisphereIP wizard entries, while render reloads the rows on every display.
 * The links carry the row's address together with step index 5 for Info, 3 for AddStorage and 0
 * for Delete. Delete first asks for a browser confirm and is disabled while any VMAX probe
 * properties file still names the address. The hidden deleteAction button's listener removes the
 * matching Unisphere properties file.
 */
import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.WizardStep;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.click.ActionListener;
import org.apache.click.Context;
import org.apache.click.Control;
import org.apache.click.control.AbstractLink;
import org.apache.click.control.ActionButton;
import org.apache.click.control.ActionLink;
import org.apache.click.control.Button;
import org.apache.click.control.Column;
import org.apache.click.element.JsScript;
import org.apache.click.extras.control.FormTable;
import org.apache.click.extras.control.LinkDecorator;
import org.apache.click.extras.control.TableInlinePaginator;
import org.apache.click.util.HtmlStringBuffer;

public class UnisphereListStep extends WizardStep {

	private static final long		serialVersionUID	= 1L;

	/**
	 * Single link instances shared by all rows: the decorator sets them up again for each row just
	 * before drawing them, so their parameters reflect only the row being drawn.
	 */
	private ActionLink	addLink				= new ActionLink("AddStorage");

	private ActionLink	infoLink			= new ActionLink("Info");

	private ActionLink	deleteLink			= new ActionLink("Delete");

	/**
	 * Its name, deleteAction, is the value the Delete link sends as its actionButton parameter.
	 */
	protected Button			deleteButton;

	private FormTable	table				= null;

	public UnisphereListStep(WizardPage page, WizardStepDef step, WizardData wizardData)
	{
		super(page, step, wizardData);
		setupTable();

		// Resets both custom entries to null each time this step is constructed.
		wizardData.addCustomData("unisphere", null);
		wizardData.addCustomData("unisphereIP", null);
	}

	public List getHeadElements()
	{
		if (headElements == null)
		{
			headElements = super.getHeadElements();
			// Defines the confirm function that the Delete link's onClick returns; a false result
			// stops the link.
			JsScript jsScript = new JsScript("function confirmOnDelete() {return (confirm('Do you want to delete the Unipshere?'));}");
			headElements.add(jsScript);
		}
		return headElements;
	}

	public void onInit()
	{
		super.onInit();
		// Created in onInit, after the constructor has built the table, and kept invisible with
		// display:none; it has no label.
		deleteButton = new ActionButton("deleteAction", "");
		deleteButton.setActionListener(new ActionListener() {

			private static final long serialVersionUID = 1L;

			public boolean onAction(Control source)
			{
				return onUnisphereDelete();
			}
		});
		deleteButton.setAttribute("style", "display:none");
		add(deleteButton);
	}

	public void setupTable()
	{
		Locale locale = wizardData.getLocale();

		// Bound to the step's form, so paging and sorting links post back through it.
		table = new FormTable("unisphereTable", form);
		table.setClass("simple");

		// Add pagination controls
		table.setPaginator(new TableInlinePaginator(table));
		table.setPaginatorAttachment(3);
		// Five rows per page; for example, 12 Unispheres show as pages of 5, 5 and 2.
		table.setPageSize(5);
		table.setSortable(true);

		Column domCol = new Column("UnisphereIP", AppMessages.get(locale, "VMXL_UNISPHERE_IP"));
		table.addColumn(domCol);

		Column col_probeAdded = new Column("ProbeAdded", AppMessages.get(locale, "VMXL_PROBE_ADDED"));
		col_probeAdded.setSortable(false);
		table.addColumn(col_probeAdded);

		Column column_links = new Column("Action");
		column_links.setSortable(false);

		LinkDecorator decorator = new LinkDecorator(table, new AbstractLink[] { infoLink, addLink, deleteLink }, "actionData")
		{

			private static final long serialVersionUID = 1L;

			protected void renderActionLink(HtmlStringBuffer buffer, AbstractLink link, Context context, Object row, Object rowValue)
			{

				// Get the unisphere IP address from the row data
				String unisphereIP = (String) ((Map) row).get("UnisphereIP");

				// Set the link state and parameters
				link.setStyle("display", "");

				if (link == infoLink)
				{
					infoLink.setParameter("wizardId", wizardData.getId());
					infoLink.setParameter("stepIndex", 5);
					infoLink.setParameter("hideMenu", false);
					infoLink.setParameter("unisphereIP", unisphereIP);
				}

				if (link == deleteLink)
				{
					// Delete is enabled only when no VMAX probe file names this address; otherwise
					// it is drawn disabled.
					if (canEnableDelete(unisphereIP))
					{
						// The address is sent as the link value, which onUnisphereDelete reads
						// back from the value request parameter.
						deleteLink.setValue(unisphereIP);
						deleteLink.setParameter("wizardId", wizardData.getId());
						deleteLink.setParameter("stepIndex", 0);
						deleteLink.setParameter("hideMenu", false);
						deleteLink.setParameter("actionButton", "deleteAction");
						link.setDisabled(false);
					}
					else
						link.setDisabled(true);
				}

				if (link == addLink)
				{
					addLink.setValue(unisphereIP);
					addLink.setParameter("wizardId", wizardData.getId());
					addLink.setParameter("stepIndex", 3);
					addLink.setParameter("hideMenu", false);
					addLink.setParameter("unisphere", unisphereIP);
				}

				// Parameters must be set before delegating, because the base call writes the
				// link's current state into the cell.
				super.renderActionLink(buffer, link, context, row, rowValue);
			}
		};

		deleteLink.setAttribute("onClick", "return confirmOnDelete();");
		decorator.setLinkSeparator("&nbsp;&nbsp;&nbsp;");
		column_links.setDecorator(decorator);
		table.addColumn(column_links);

		table.setSorted(true);

		// Paging and sorting clicks save the table state so that restoreState below can bring back
		// the page and sort order on later requests.
		table.getControlLink().setActionListener(new ActionListener() {

			private static final long serialVersionUID = 1L;

			public boolean onAction(Control source)
			{
				table.saveState(getContext());
				return true;
			}

		});

		table.restoreState(getContext());

		// Paging links carry the wizardId so their requests return to this wizard.
		table.getControlLink().setParameter("wizardId", wizardData.getId());
		form.add(table);
	}

	@Override
	public void render(HtmlStringBuffer buffer)
	{
		// Rows are reloaded on every render, so additions and deletions appear without rebuilding
		// the step.
		table.setRowList(getAllUnisphereData());
		super.render(buffer);
	}

	private List<HashMap<String, String>> getAllUnisphereData()
	{

		ArrayList<HashMap<String, String>> unisphereList = new ArrayList<HashMap<String, String>>();

		UnisphereHelper unisphereHelper = new UnisphereHelper();
		ArrayList<UnisphereInfo> uniInfos = unisphereHelper.getUnisphereList();
		// A null list leaves the table empty rather than failing.
		if (null == uniInfos)
		{
			logMessage(Aaaa_bs.ei, "getAllUnisphereData", "No Unisphere found.");
			return unisphereList;
		}

		for (UnisphereInfo unisphereInfo : uniInfos)
		{
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("UnisphereIP", unisphereInfo.getUnisphereIp());
			row.put("ProbeAdded", String.valueOf(unisphereInfo.getProbeCount()));
			// A placeholder so the Action column has a value; the decorator draws the links in
			// place of it.
			row.put("Action", "action");
			unisphereList.add(row);
		}
		return unisphereList;
	}

	private boolean canEnableDelete(String unisphereIp)
	{
		logMessage(Aaaa_bs.ei, "canEnableDeleteLink", "Unisphere IP: [" + unisphereIp + "].");

		// Matches names made of the prefix VMAX_, any text, a further underscore, any text and the
		// suffix .properties, such as VMAX_a_b.properties.
		Pattern configFilePtrn = Pattern.compile("VMAX_.*_.*\\.properties");
		File probeConfigFolder = Aaaa_e.getProbeConfigFolder();
		File[] files = Aaaa_fl.a(probeConfigFolder, configFilePtrn);
		// With no file list, Delete stays enabled.
		if (files == null)
		{
			logMessage(Aaaa_bs.ei, "canEnableDeleteLink", "Not able to find any VMAX properties file.");
			return true;
		}

		for (File file : files)
		{
			Properties props = Aaaa_fl.m(file);
			// A file without a unisphereIP key yields an empty string, so it matches only an empty
			// address; the first match disables Delete.
			String ip = props.getProperty("unisphereIP", "");
			if (ip.equals(unisphereIp))
			{
				logMessage(Aaaa_bs.ei, "canEnableDeleteLink", "Found probe for Unisphere :[" + unisphereIp + "].");
				return false;
			}
		}
		return true;
	}

	protected boolean onUnisphereDelete()
	{
		File file = null;
		// Comes from the Delete link's value parameter set in the decorator.
		String unisphereIp = getContext().getRequestParameter("value");
		logMessage(Aaaa_bs.ei, "onUnisphereDelete", "Unisphere IP: [" + unisphereIp + "].");

		String fullPathUnisphereFolder = Aaaa_e.getPath(Aaaa_e.getProbeConfigFolder().getAbsolutePath(), "Unisphere");
		File unisphereFolder = new File(fullPathUnisphereFolder);
		if (!unisphereFolder.exists())
		{
			logMessage(Aaaa_bs.ek, "onUnisphereDelete", "Unable to locate folder [" + fullPathUnisphereFolder + "].");
			return false;
		}

		// The IP becomes part of a file name; refuse anything that could leave the folder.
		if (unisphereIp != null && (unisphereIp.contains("/") || unisphereIp.contains("\\")))
		{
			logMessage(Aaaa_bs.ek, "onUnisphereDelete", "Invalid Unisphere IP [" + unisphereIp + "].");
			return false;
		}

		String fullPath = Aaaa_e.getPath(fullPathUnisphereFolder, "Unisphere_" + unisphereIp + ".properties");
		file = new File(fullPath);

		if (file != null && file.exists())
		{
			logMessage(Aaaa_bs.ei, "onUnisphereDelete", "Deleting Unisphere file: [" + fullPath + "]. IP: [" + unisphereIp + "].");

			// A failed delete is only logged; the method still returns true once the file was
			// found.
			if (!file.delete())
				logMessage(Aaaa_bs.ek, "onUnisphereDelete", "Unable to delete file [" + fullPath + "].");

			return true;
		}
		else
		{
			logMessage(Aaaa_bs.ek, "onUnisphereDelete", "Unable to locate file [" + fullPath + "].");
			return false;
		}
	}

	private void logMessage(Aaaa_bs severity, String subroutine, String msg)
	{
		// Unlike the detail step's logger, this one adds no address by itself, so callers put it
		// in the message.
		Aaaa_bp.log(Aaaa_bu.eu,
				severity, "[VMAX-AddUnisphereInfo] [%s] %s", subroutine, msg);
	}
}
