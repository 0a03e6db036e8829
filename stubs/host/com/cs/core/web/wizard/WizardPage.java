package com.cs.core.web.wizard;

import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.click.ClickServlet;
import org.apache.click.MockContext;
import org.apache.click.control.Field;
import org.apache.click.control.Label;
import org.apache.click.element.Element;
import org.apache.click.servlet.MockRequest;
import org.apache.click.servlet.MockResponse;
import org.apache.click.servlet.MockServletConfig;
import org.apache.click.servlet.MockServletContext;
import org.apache.click.servlet.MockSession;
import org.apache.click.util.HtmlStringBuffer;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

// Stand-in for the monitoring server (host): the page of one open wizard, driven without a
// servlet container. It reads the wizard definition wizards/<name>.xml, builds the step of the
// current index for each request, fires the step's action buttons, copies submitted field values
// into the wizard data, runs the step's action on Next and renders the resulting step as HTML.
public class WizardPage {

	private final List<WizardStepDef> steps = new ArrayList<WizardStepDef>();
	private final WizardData wizardData;
	private final MockServletContext servletContext = new MockServletContext();
	private final MockServletConfig servletConfig = new MockServletConfig("click-servlet", servletContext);
	private final MockSession session = new MockSession(servletContext);
	private final ClickServlet servlet = new ClickServlet();

	public WizardPage(String wizardName) throws Exception {
		wizardData = new WizardData(wizardName, Locale.ENGLISH);
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("wizards/" + wizardName + ".xml")) {
			Document definition = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			NodeList stepNodes = definition.getElementsByTagName("step");
			for (int i = 0; i < stepNodes.getLength(); i++) {
				org.w3c.dom.Element step = (org.w3c.dom.Element) stepNodes.item(i);
				WizardStepDef stepDef = new WizardStepDef(step.getAttribute("class"), step.getAttribute("description"),
						step.hasAttribute("action") ? step.getAttribute("action") : null);
				NodeList fields = step.getElementsByTagName("field");
				for (int j = 0; j < fields.getLength(); j++) {
					org.w3c.dom.Element field = (org.w3c.dom.Element) fields.item(j);
					stepDef.getFields().add(new String[] { field.getAttribute("name"), field.getAttribute("type"),
							field.getAttribute("label") });
				}
				steps.add(stepDef);
			}
		}
	}

	public WizardData getWizardData() {
		return wizardData;
	}

	/** A GET with the given name, value pairs. */
	public String get(String... parameters) throws Exception {
		return request(false, parameters);
	}

	/** Submits the current step's form with Next and the given name, value pairs. */
	public String next(String... parameters) throws Exception {
		return submit("next", parameters);
	}

	/** Submits the current step's form with Previous. */
	public String previous(String... parameters) throws Exception {
		return submit("previous", parameters);
	}

	private String submit(String button, String... parameters) throws Exception {
		String[] all = new String[parameters.length + 4];
		all[0] = "form_name";
		all[1] = "form";
		all[2] = button;
		all[3] = button;
		System.arraycopy(parameters, 0, all, 4, parameters.length);
		return request(true, all);
	}

	/** One request; a parameter named twice has two values. */
	public synchronized String request(boolean post, String... parameters) throws Exception {
		MockRequest request = new MockRequest(wizardData.getLocale(), MockServletContext.DEFAULT_CONTEXT_PATH,
				"/wizard.htm", servletContext, session);
		request.setMethod(post ? "POST" : "GET");
		Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
		for (int i = 0; i + 1 < parameters.length; i += 2) {
			if (!values.containsKey(parameters[i])) {
				values.put(parameters[i], new ArrayList<String>());
			}
			values.get(parameters[i]).add(parameters[i + 1]);
		}
		for (Map.Entry<String, List<String>> entry : values.entrySet()) {
			request.setParameter(entry.getKey(), entry.getValue().toArray(new String[0]));
		}
		MockContext context = MockContext.initContext(servletConfig, request, new MockResponse(), servlet);

		if (request.getParameter("stepIndex") != null) {
			wizardData.setCurrentStepIndex(Integer.parseInt(request.getParameter("stepIndex")));
		}
		WizardStep step = createStep();
		step.onInit();
		step.onProcess();
		context.executeActionListeners();

		int index = wizardData.getCurrentStepIndex();
		if (post && request.getParameter("cancel") != null) {
			wizardData.setCurrentStepIndex(steps.size());
		} else if (post && request.getParameter("previous") != null) {
			step.onPrevious();
		} else if (post && request.getParameter("next") != null) {
			copyFieldValues(step, request);
			String actionClass = steps.get(index).getActionClass();
			WizardActionResult result = null;
			if (actionClass != null) {
				WizardAction action = (WizardAction) Class.forName(actionClass).getConstructor(WizardData.class)
						.newInstance(wizardData);
				result = action.process(wizardData.getLocale());
				if (!result.getStatus()) {
					step.addMessage(result.getMessage());
				}
			}
			if (result == null || result.getStatus()) {
				step.onNext();
			}
		}
		if (wizardData.getCurrentStepIndex() != index) {
			if (wizardData.getCurrentStepIndex() < 0 || wizardData.getCurrentStepIndex() >= steps.size()) {
				return "<html><body><p>Wizard " + wizardData.getId() + " finished.</p></body></html>";
			}
			step = createStep();
			step.onInit();
		}
		return render(step);
	}

	private WizardStep createStep() throws Exception {
		WizardStepDef stepDef = steps.get(wizardData.getCurrentStepIndex());
		return (WizardStep) Class.forName(stepDef.getStepClass())
				.getConstructor(WizardPage.class, WizardStepDef.class, WizardData.class)
				.newInstance(this, stepDef, wizardData);
	}

	/** A check list's values are joined with commas; a field sent with no value becomes "". */
	private void copyFieldValues(WizardStep step, MockRequest request) {
		for (Field field : step.getForm().getFieldList()) {
			if (field instanceof Label || field.isHidden()) {
				continue;
			}
			String[] submitted = request.getParameterValues(field.getName());
			StringBuilder value = new StringBuilder();
			for (int i = 0; submitted != null && i < submitted.length; i++) {
				value.append(i > 0 ? "," : "").append(submitted[i]);
			}
			wizardData.addFieldData(field.getName(), value.toString());
		}
	}

	private String render(WizardStep step) {
		HtmlStringBuffer buffer = new HtmlStringBuffer();
		buffer.append("<html><head>\n");
		for (Element element : step.getHeadElements()) {
			element.render(buffer);
			buffer.append("\n");
		}
		buffer.append("</head><body>\n<h1>").appendEscaped(wizardData.getId()).append(" - step ")
				.append(wizardData.getCurrentStepIndex()).append("</h1>\n");
		step.onRender();
		step.render(buffer);
		buffer.append("\n</body></html>");
		return buffer.toString();
	}
}
