package com.valmeto.ilm.schema.upgrade.factory;

import com.valmeto.ilm.schema.upgrade.service.Service;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Resolves a Service implementation by naming convention in three steps: a versioned platform
 * class, then an unversioned platform class, then the default class.
 */
public class ILMServiceFactory {

	/**
	 * Keyed by platform id and fully qualified class name, so platform ids that resolve to the
	 * same class each have their own instance. It is a plain HashMap with no locking.
	 */
	private static Map<String, Object> instanceCache = new HashMap<String, Object>();
	private static ResourceBundle bundle;

	private static Logger log = Logger.getLogger(ILMServiceFactory.class);

	static {

		// Loaded once when the class is initialised; if the bundle is missing, the class cannot be
		// used at all.
		bundle = ResourceBundle.getBundle("platforms");
	}

	/**
	 * @param serviceInterface
	 *            implements com.valmeto.ilm.schema.upgrade.service.Service
	 * @return the (cached) platform specific or default implementation
	 */
	public static Service get(Class<? extends Service> serviceInterface, int platformId) {

		String className = serviceInterface.getName();
		// got the service name...strip the package name and get only the class
		// name
		className = className.substring(className.lastIndexOf(".") + 1);

		// Now get the package name
		String packageName = serviceInterface.getPackage().getName();

		// Add the subpackage name name...
		String subPackage = packageName + ".impl";

		Object obj = null;

		try {

			String platformName = getPlatformNameWithVersion(platformId);

			// we try to construct the class reference as follows
			// $$packagename$$ . impl . $$classname$$ For $$platformName$$
			// $$versionNumber$$ Impl

			String reqdClassName = subPackage + "." + className + "For" + platformName + "Impl";

			// For DbUtilsService and a platform entry "db2_adapter.9", the lookup order is
			// impl.DbUtilsServiceForDb2Adapter9Impl, then impl.DbUtilsServiceForDb2AdapterImpl,
			// then impl.DbUtilsServiceImpl.
			obj = getNewInstance(reqdClassName, platformId);

		} catch (ClassNotFoundException cne) {
			// try it without the version number
			try {

				String platformName = getPlatformNameWithoutVersion(platformId);

				// we try to construct the class reference as follows
				// $$packagename$$ . impl . $$classname$$ For $$platformName$$
				// Impl

				String reqdClassName = subPackage + "." + className + "For" + platformName + "Impl";

				obj = getNewInstance(reqdClassName, platformId);

			} catch (ClassNotFoundException e) {
				// Use the default impl

				try {

					className = subPackage + "." + className + "Impl";

					obj = getNewInstance(className, platformId);
				} catch (Exception e1) {

					log.error("No valid implementation found for " + serviceInterface.getName(), e1);
					throw new RuntimeException("No valid implementation found for "
							+ serviceInterface.getName(), e1);

				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

		} catch (Exception iae) {
			// Only ClassNotFoundException moves on to the next fallback. A missing bundle key, an
			// entry without a ".version" part, or an instantiation failure ends here instead.
			throw new RuntimeException(iae);
		}

		// Instances are cached per platform id, so this call leaves other platforms' instances alone.
		if (obj != null) {
			((Service) obj).setPlatformId(platformId);
		}

		return (Service) obj;
	}

	// instances are created once per platform id and class name and cached
	private static Object getNewInstance(String className, int platformId) throws ClassNotFoundException, Exception {

		String key = platformId + ":" + className;
		if (instanceCache.get(key) != null) {
			return instanceCache.get(key);
		}

		// The class must have a public no-argument constructor.
		Class<?> clazz = Class.forName(className);
		Object obj = clazz.newInstance();

		instanceCache.put(key, obj);
		return obj;
	}

	public static String getPlatformNameWithVersion(int platformId) {

		// entries look like platform.<id>=<name>.<version>

		String platform = bundle.getString("platform." + platformId);

		StringTokenizer tokenizer = new StringTokenizer(platform, ".");
		String platformName = getPlatformNameForClass(tokenizer.nextToken());

		// now to get the version while returning, makes it easy while
		// constructing names
		String version = tokenizer.nextToken();

		// "db2_zos.10" gives "Db2Zos10". Only the first two dot-separated tokens are used.
		return platformName + version;

	}

	public static String getPlatformNameWithoutVersion(int platformId) {

		// entries look like platform.<id>=<name>.<version>

		String platform = bundle.getString("platform." + platformId);

		StringTokenizer tokenizer = new StringTokenizer(platform, ".");

		String platformName = getPlatformNameForClass(tokenizer.nextToken());

		return platformName;

	}

	/**
	 * Each underscore-separated segment becomes capitalised and the rest of it lower-cased, so
	 * "ORACLE" becomes "Oracle". Repeated underscores add nothing.
	 */
	private static String getPlatformNameForClass(String platformName) {
		// e.g., may be "db2_zos" that is converted to Db2Zos

		if (platformName == null) {
			return "";
		}

		StringBuffer pName = new StringBuffer();
		boolean addAsUpperCase = true;
		for (int i = 0; i < platformName.length(); i++) {

			char temp = platformName.charAt(i);
			if (temp == '_') {
				addAsUpperCase = true;
			} else if (addAsUpperCase) {
				pName.append(String.valueOf(temp).toUpperCase());
				addAsUpperCase = false;
			} else {
				pName.append(String.valueOf(temp).toLowerCase());
			}
		}

		return pName.toString();
	}

	/**
	 * The two exact matches are case-insensitive and must come before the contains check, which is
	 * case-sensitive. A null name throws. Returns -1 when the bundle has no such key or its value
	 * is not an integer.
	 */
	public static int getPlatformIdForPlatformName(String platformName) {

		// DB2 variants map to fixed ids; other names are looked up in the
		// bundle with spaces removed

		if ("DB2/MVS".equalsIgnoreCase(platformName)) {
			return 22;

		} else if ("DB2/AS400".equalsIgnoreCase(platformName)) {
			return 50;

		} else if (platformName.contains("DB2")) {
			return 30;

		} else {

			platformName = platformName.replace(" ", "");

			int platformId = -1;

			try {
				platformId = Integer.parseInt(bundle.getString(platformName));
			} catch (Exception e) {

				log.error("PlatformName not supported");
			}

			return platformId;
		}

	}

}
