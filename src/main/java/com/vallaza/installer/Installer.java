/*
 * Parses the command line into a manifest path and NAME=value overrides, loads the manifest, then
 * walks its step and call elements in document order. Loading first also sets the shared manifest
 * that plugins reach through getManifest. Steps resolve ${name} tokens in their arguments and stop
 * the run on failure; calls only print their results.
 */
package com.vallaza.installer;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.PgmInterface.FunctionPlugin;
import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.FunctionDef;
import com.vallaza.installer.exceptions.UnknownConstantException;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * Runs an installer manifest: java com.vallaza.installer.Installer Installer.xml [NAME=value ...].
 * Each step is made by class and run with its resolved arguments, stopping at the first that
 * fails; each function call is made from its definition and what it returns is printed.
 */
public class Installer
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 1)
		{
			System.err.println("Usage: Installer <manifest.xml> [NAME=value ...]");
			System.exit(2);
		}
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			if (eq < 0)
			{
				System.err.println("Usage: Installer <manifest.xml> [NAME=value ...]");
				System.exit(2);
			}
			// Splits at the first '=', so "DB=a=b" maps DB to "a=b"; a repeated name keeps its
			// last value.
			values.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		System.exit(run(new File(args[0]), values));
	}

	/**
	 * @return 0 when every step succeeded, 1 when one failed
	 */
	public static int run(File manifestFile, Map<String, String> values) throws Exception
	{
		AMLogging log = AMLogManager.createLogger("Installer");
		log.addConsoleWriter();
		log.setLevel(AMLogging.LOG_LEVEL_INFO);
		// Command-line values override manifest constants of the same name.
		Manifest manifest = Manifest.load(manifestFile, values);
		for (Element item : manifest.getItems())
		{
			// Call arguments are passed as written; only step arguments get their tokens resolved
			// below.
			List<?> argElements = item.elements("arg");
			String[] args = new String[argElements.size()];
			for (int i = 0; i < args.length; i++)
				args[i] = ((Element) argElements.get(i)).getText();

			if (item.getName().equals("step"))
			{
				String className = item.attributeValue("class");
				int rc = 0;
				try
				{
					// Stops at the first unknown token, leaving later arguments unresolved; rc=1
					// then fails the step without creating its plugin.
					for (int i = 0; i < args.length; i++)
						args[i] = manifest.getNameResolver().Resolve(args[i]);
				}
				catch (UnknownConstantException e)
				{
					System.out.println(e.getMessage());
					rc = 1;
				}
				System.out.println("Step " + className + " " + Arrays.toString(args));
				if (rc == 0)
					rc = ((StepPlugin) Class.forName(className).getDeclaredConstructor().newInstance()).Run(args);
				if (rc != 0)
				{
					System.out.println("Step " + className + " failed (" + rc + ")");
					return 1;
				}
			}
			else if (item.getName().equals("call"))
			{
				FunctionDef def = manifest.getFunctionDef(item.attributeValue("function"));
				if (def == null)
				{
					System.out.println("Function " + item.attributeValue("function") + " is not defined");
					return 1;
				}
				// The function class needs a public constructor that takes a FunctionDef.
				Object function = Class.forName(def.getClassName()).getConstructor(FunctionDef.class).newInstance(def);
				String result = def.getMethod() == null ? ((FunctionPlugin) function).Run(args)
						: (String) function.getClass().getMethod(def.getMethod(), String.class).invoke(function, args[0]);
				System.out.println("Function " + def.getName() + Arrays.toString(args) + " = \"" + result + "\"");
			}
		}
		// Apart from an undefined function, a call does not end the run; exceptions propagate to
		// the caller.
		return 0;
	}
}
