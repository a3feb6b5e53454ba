package com.vallaza.installer.XMLObjects;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbparmbeans.DBParamsBean;
import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.exceptions.UnknownConstantException;

import java.sql.Connection;

import org.dom4j.Element;

/**
 * A named database resource of the installer manifest, e.g.
 * <database name="home" type="ORACLE" displayName="..." release="11g" driverType="4" host="..."
 * port="1521" systemId="..." user="..." password="..." schema="..."/>.
 * The getters give the values with their ${name} tokens resolved (a token naming no constant is
 * left as written, for the caller's own Resolve to report).
 */
public class DatabaseDef
{
	private final Element gobjElement;
	private final NameResolver gobjResolver;

	public DatabaseDef(Element iobjElement, NameResolver iobjResolver)
	{
		gobjElement = iobjElement;
		gobjResolver = iobjResolver;
	}

	private String get(String attribute)
	{
		String value = gobjElement.attributeValue(attribute);
		try
		{
			return gobjResolver.Resolve(value);
		}
		catch (UnknownConstantException e)
		{
			return value;
		}
	}

	public String getType() { return get("type"); }
	public String getDisplayName() { return get("displayName"); }
	public String getRelease() { return get("release"); }
	public String getDriverType() { return get("driverType"); }
	public String getHost() { return get("host"); }
	public String getPort() { return get("port"); }
	public String getSystemId() { return get("systemId"); }
	public String getUser() { return get("user"); }
	public String getUserPassword() { return get("password"); }
	public String getSchema() { return get("schema"); }

	/**
	 * Opens a new connection (auto-commit off, DB2/SQL Server schema set) on each call.
	 *
	 * @return the connection, or null when it can't be opened
	 */
	public Connection getConnection()
	{
		try
		{
			DBParamsBean bean = new DBParamsBean(getType(), getRelease(), getUser(), getUserPassword(),
					getHost(), getPort(), getSystemId(), getDriverType(), getSchema());
			return new AMConnection(bean, AMConnection.ConnectionType.singleConnection).getConnection();
		}
		catch (Exception e)
		{
			AMLogManager.createLogger("Installer").error(
					"Failed to connect to resource " + gobjElement.attributeValue("name") + ": " + e.getMessage());
			return null;
		}
	}
}
