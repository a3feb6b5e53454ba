package com.vallaza.installer.XML;

import com.vallaza.installer.XMLObjects.DatabaseDef;
import com.vallaza.installer.XMLObjects.FunctionDef;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The loaded installer manifest (Installer.xml): its constants (the values of ${name} tokens;
 * INSTALLER_DIR is the manifest's folder), database resources, functions, and the steps and
 * function calls to run, in document order.
 */
public class Manifest
{
	private static Manifest gobjInstance;

	private final Map<String, String> gmapConstants = new HashMap<String, String>();
	private final NameResolver gobjResolver = new NameResolver(gmapConstants);
	private final Map<String, DatabaseDef> gmapDatabases = new HashMap<String, DatabaseDef>();
	private final Map<String, FunctionDef> gmapFunctions = new HashMap<String, FunctionDef>();
	private final List<Element> glstItems = new ArrayList<Element>();

	public static Manifest getInstance()
	{
		return gobjInstance;
	}

	/**
	 * Loads a manifest file as the process's manifest; the given values set or override its
	 * constants.
	 */
	public static Manifest load(File file, Map<String, String> values) throws DocumentException
	{
		Manifest m = new Manifest();
		m.gmapConstants.put("INSTALLER_DIR", file.getAbsoluteFile().getParent());
		for (Object o : new SAXReader().read(file).getRootElement().elements())
		{
			Element e = (Element) o;
			String name = e.attributeValue("name");
			if (e.getName().equals("constant"))
				m.gmapConstants.put(name, e.attributeValue("value"));
			else if (e.getName().equals("database"))
				m.gmapDatabases.put(name, new DatabaseDef(e, m.gobjResolver));
			else if (e.getName().equals("function"))
				m.gmapFunctions.put(name, new FunctionDef(name, e.attributeValue("class"),
						e.attributeValue("resource"), e.attributeValue("method")));
			else
				m.glstItems.add(e);
		}
		m.gmapConstants.putAll(values);
		gobjInstance = m;
		return m;
	}

	public DatabaseDef getDatabaseDef(String name)
	{
		return gmapDatabases.get(name);
	}

	public FunctionDef getFunctionDef(String name)
	{
		return gmapFunctions.get(name);
	}

	public NameResolver getNameResolver()
	{
		return gobjResolver;
	}

	/**
	 * The <step class="..."> and <call function="..."> elements, each with its <arg> children.
	 */
	public List<Element> getItems()
	{
		return glstItems;
	}
}
