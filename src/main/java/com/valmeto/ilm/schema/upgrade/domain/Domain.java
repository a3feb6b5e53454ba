/*
 * Gives subclasses a reflective toString that prints each public no-argument get-method as
 * Name=value inside braces after the simple class name. Getters that return a List or Map are
 * rendered through getListString and getMapString. Any other value uses its own toString, or
 * "null" when it is absent.
 */
package com.valmeto.ilm.schema.upgrade.domain;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class Domain {
	/**
	 * Returns the class name followed by the values of all public
	 * no-argument getters, in the form "Name: {Prop=value,...}".
	 * 
	 * @return the string representation of the object
	 */
	@Override
	public String toString() {
		StringBuffer returnString = new StringBuffer(getClass().getSimpleName()
				+ ": {");
		try {
			// getMethods includes inherited public methods, and its order is unspecified, so the
			// order of properties in the output may vary.
			for (Method method : getClass().getMethods()) {
				if (method.getName().startsWith("get")
						&& method.getParameterTypes().length <= 0
						&& !method.getName().equals("getClass")) {
					// substring(3) strips "get", so getName prints as "Name=". Boolean getters
					// named isX do not match and are left out.
					returnString.append(method.getName().substring(3) + "=");
					if (List.class.isAssignableFrom(method.getReturnType())) {
						returnString.append(getListString((List) method
								.invoke(this)));
					} else if (Map.class.isAssignableFrom(method
							.getReturnType())) {
						returnString.append(getMapString((Map) method
								.invoke(this)));

					} else {
						Object obj = method.invoke(this);
						if (obj != null) {
							returnString.append(obj.toString());
						} else {
							returnString.append("null");
						}
					}
					returnString.append(",");
				}
			}
		} catch (Exception e) {
			// A reflection failure ends the loop, but the partial text is still closed and
			// returned.
			e.printStackTrace();
		}

		// Drops the trailing comma. An object with no matching getters gives "Name: {}".
		if (returnString.toString().endsWith(",")) {
			returnString = new StringBuffer(returnString.substring(0,
					returnString.length() - 1));
		}

		returnString.append("}");

		return returnString.toString();
	}

	public static String getListString(List<?> lst) {
		StringBuffer ret = new StringBuffer("{");
		if (lst != null) {
			for (Object obj : lst) {
				// Each element must be non-null, since toString is called on it. A null list
				// renders as "{null}".
				ret.append(obj.toString());
				ret.append(",");
			}
		} else {
			ret.append("null");
		}
		if (ret.toString().endsWith(",")) {
			ret = new StringBuffer(ret.substring(0, ret.length() - 1));
		}
		ret.append("}");

		return ret.toString();
	}

	public static String getMapString(Map<?, ?> map) {
		StringBuffer ret = new StringBuffer("{");
		if (map != null) {
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				// Keys must be non-null, but a null value prints as "null" through string
				// concatenation.
				ret.append(entry.getKey().toString() + "=" + entry.getValue());
				ret.append(",");
			}
		} else {
			ret.append("null");
		}
		if (ret.toString().endsWith(",")) {
			ret = new StringBuffer(ret.substring(0, ret.length() - 1));
		}
		ret.append("}");

		return ret.toString();
	}

}
