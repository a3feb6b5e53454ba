package com.valmeto.pcsf.common;

import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * License option names for the PCSF messages
 */
public enum LoptMsg implements InfaMessageEnum {
	// Messages
	OPT_DATA_CLEANSING("OPT_DATA_CLEANSING", "OPT_DATA_CLEANSING"),
	OPT_DATA_FEDERATION("OPT_DATA_FEDERATION", "OPT_DATA_FEDERATION"),
	OPT_DATA_PROFILING("OPT_DATA_PROFILING", "OPT_DATA_PROFILING"),
	OPT_DATA_ANALYZER("OPT_DATA_ANALYZER", "OPT_DATA_ANALYZER"),
	OPT_GEO_SPATIAL_DATA("OPT_GEO_SPATIAL_DATA", "OPT_GEO_SPATIAL_DATA"),
	OPT_HIGH_AVAILABILITY("OPT_HIGH_AVAILABILITY", "OPT_HIGH_AVAILABILITY"),
	OPT_METADATA_MANAGER("OPT_METADATA_MANAGER", "OPT_METADATA_MANAGER"),
	OPT_PUSH_DOWN_OPTIMIZATION("OPT_PUSH_DOWN_OPTIMIZATION",
			"OPT_PUSH_DOWN_OPTIMIZATION"),
	OPT_PARTITIONING("OPT_PARTITIONING", "OPT_PARTITIONING"),
	OPT_SERVER_GRID("OPT_SERVER_GRID", "OPT_SERVER_GRID"),
	OPT_SESSION_ON_GRID("OPT_SESSION_ON_GRID", "OPT_SESSION_ON_GRID"),
	OPT_TEAM_BASED_DEVELOPMENT("OPT_TEAM_BASED_DEVELOPMENT",
			"OPT_TEAM_BASED_DEVELOPMENT"),
	OPT_TEST_TOOL("OPT_TEST_TOOL", "OPT_TEST_TOOL"),
	OPT_UNSTRUCTURED_DATA("OPT_UNSTRUCTURED_DATA", "OPT_UNSTRUCTURED_DATA"),
	OPT_MAPPING_GENERATION("OPT_MAPPING_GENERATION", "OPT_MAPPING_GENERATION"),
	OPT_REAL_TIME("OPT_REAL_TIME", "OPT_REAL_TIME"), 
	OPT_PROCESS_IMPERSONATION("OPT_PROCESS_IMPERSONATION","OPT_PROCESS_IMPERSONATION"), 

	// Parsers
	Excel("Excel", "Excel"), Pdf("Pdf", "Pdf"), Word("Word", "Word"), Afp(
			"Afp", "Afp"),

	Ppt("Ppt", "Ppt"), HL7("HL7", "HL7"), BAI("BAI", "BAI"), EDI("EDI", "EDI"), SWIFT(
			"SWIFT", "SWIFT"), EDF("EDF", "EDF"), HIPAA("HIPAA", "HIPAA"), ACCORD(
			"ACCORD", "ACCORD"), FIX("FIX", "FIX"), TeleKurs("TeleKurs",
			"TeleKurs"), NACHA("NACHA", "NACHA"),

	// Data masking
	OPT_DATA_MASKING("OPT_DATA_MASKING", "OPT_DATA_MASKING"), 
	
	// Parser extensions
	IATA("IATA", "IATA"),
	CRE("CRE", "CRE"),
	DTCC("DTCC", "DTCC"),
	NCPDP("NCPDP", "NCPDP"),
	
	// InfoLifecycle Management
	OPT_DATA_ARCHIVE("OPT_DATA_ARCHIVE", "OPT_DATA_ARCHIVE"), 
	OPT_DATA_SUBSET("OPT_DATA_SUBSET", "OPT_DATA_SUBSET"), 
	OPT_DATA_PRIVACY("OPT_DATA_PRIVACY", "OPT_DATA_PRIVACY"),
	OPT_ARCHIVE_BRIDGE("OPT_ARCHIVE_BRIDGE", "OPT_ARCHIVE_BRIDGE"),

	// ACCELERATOR
	ACCELERATOR_ORACLE("ACCELERATOR_ORACLE", "ACCELERATOR_ORACLE"),
	ACCELERATOR_PEOPLESOFT("ACCELERATOR_PEOPLESOFT",
			"ACCELERATOR_PEOPLESOFT"),
	ACCELERATOR_SIEBEL("ACCELERATOR_SIEBEL", "ACCELERATOR_SIEBEL"),
	ACCELERATOR_DELTEK("ACCELERATOR_DELTEK", "ACCELERATOR_DELTEK"),
	ACCELERATOR_CUSTOM_APPS("ACCELERATOR_CUSTOM_APPS", "ACCELERATOR_CUSTOM_APPS"),
	

	// CONNECT
	CONNECT_DB2("CONNECT_DB2", "CONNECT_DB2"), CONNECT_INFORMIX(
			"CONNECT_INFORMIX", "CONNECT_INFORMIX"), CONNECT_MICROSOFT_SQL_SERVER(
			"CONNECT_MICROSOFT_SQL_SERVER", "CONNECT_MICROSOFT_SQL_SERVER"), CONNECT_ODBC(
			"CONNECT_ODBC", "CONNECT_ODBC"), CONNECT_ORACLE("CONNECT_ORACLE",
			"CONNECT_ORACLE"), CONNECT_SYBASE("CONNECT_SYBASE", "CONNECT_SYBASE"), CONNECT_TERADATA(
			"CONNECT_TERADATA", "CONNECT_TERADATA"),

	// POWERCHANNEL
	POWER_DB2_OLAP("POWER_DB2_OLAP", "POWER_DB2_OLAP"), POWER_EMAIL(
			"POWER_EMAIL", "POWER_EMAIL"), POWER_EMAIL_RT("POWER_EMAIL_RT",
			"POWER_EMAIL_RT"), POWER_HYPERION_ESSBASE("POWER_HYPERION_ESSBASE",
			"POWER_HYPERION_ESSBASE"), POWER_IBM_LOTUS_NOTES(
			"POWER_IBM_LOTUS_NOTES", "POWER_IBM_LOTUS_NOTES"), POWER_IBM_MQ_SERIES_RT(
			"POWER_IBM_MQ_SERIES_RT", "POWER_IBM_MQ_SERIES_RT"), POWER_JD_EDWARDS_ONEWORLD(
			"POWER_JD_EDWARDS_ONEWORLD", "POWER_JD_EDWARDS_ONEWORLD"), POWER_JD_EDWARDS_WORLD(
			"POWER_JD_EDWARDS_WORLD", "POWER_JD_EDWARDS_WORLD"), POWER_JDBC(
			"POWER_JDBC", "POWER_JDBC"), POWER_JMS_RT("POWER_JMS_RT",
			"POWER_JMS_RT"), POWER_LDAP("POWER_LDAP", "POWER_LDAP"), POWER_MICROSOFT_MQ_RT(
			"POWER_MICROSOFT_MQ_RT", "POWER_MICROSOFT_MQ_RT"), POWER_NETEZZA(
			"POWER_NETEZZA", "POWER_NETEZZA"), POWER_ORACLE_EBUS_SUITE(
			"POWER_ORACLE_EBUS_SUITE", "POWER_ORACLE_EBUS_SUITE"), POWER_ORACLE_OLAP(
			"POWER_ORACLE_OLAP", "POWER_ORACLE_OLAP"), POWER_PEOPLESOFT(
			"POWER_PEOPLESOFT", "POWER_PEOPLESOFT"), POWER_POWER_EXCHANGE_RT(
			"POWER_POWER_EXCHANGE_RT", "POWER_POWER_EXCHANGE_RT"), POWER_SALESFORCE(
			"POWER_SALESFORCE", "POWER_SALESFORCE"), POWER_SAP_NETWEAVER_BW(
			"POWER_SAP_NETWEAVER_BW", "POWER_SAP_NETWEAVER_BW"), POWER_SAP_NETWEAVER_BW_RT(
			"POWER_SAP_NETWEAVER_BW_RT", "POWER_SAP_NETWEAVER_BW_RT"), POWER_SAP_NETWEAVER_MYSAP(
			"POWER_SAP_NETWEAVER_MYSAP", "POWER_SAP_NETWEAVER_MYSAP"), POWER_SAP_NETWEAVER_MYSAP_RT(
			"POWER_SAP_NETWEAVER_MYSAP_RT", "POWER_SAP_NETWEAVER_MYSAP_RT"), POWER_SAS(
			"POWER_SAS", "POWER_SAS"), POWER_SIEBEL("POWER_SIEBEL",
			"POWER_SIEBEL"), POWER_TIBCO_RT("POWER_TIBCO_RT",
			"POWER_TIBCO_RT"), POWER_WEB_METHODS_RT("POWER_WEB_METHODS_RT",
			"POWER_WEB_METHODS_RT"), POWER_WEB_SERVICES_RT(
			"POWER_WEB_SERVICES_RT", "POWER_WEB_SERVICES_RT"), POWER_WEB_SERVICES_PROVIDER(
			"POWER_WEB_SERVICES_PROVIDER", "POWER_WEB_SERVICES_PROVIDER"), POWER_WEB_SERVICES_PROVIDER_RT(
			"POWER_WEB_SERVICES_PROVIDER_RT", "POWER_WEB_SERVICES_PROVIDER_RT"),
	POWERCHANNEL("POWERCHANNEL","POWERCHANNEL"),
	POWER_HPNEOVIEW_DB("POWER_HPNEOVIEW_DB","POWER_HPNEOVIEW_DB"),
	POWER_RIGHTNOW("POWER_RIGHTNOW","POWER_RIGHTNOW"),

	// MX
	MX_BUSINESS_OBJECTS_DESIGNER("MX_BUSINESS_OBJECTS_DESIGNER",
			"MX_BUSINESS_OBJECTS_DESIGNER"), MX_CA_ALLFUSION_GEN(
			"MX_CA_ALLFUSION_GEN", "MX_CA_ALLFUSION_GEN"), MX_COGNOS_IMPROMPTU(
			"MX_COGNOS_IMPROMPTU", "MX_COGNOS_IMPROMPTU"), MX_COGNOS_REPORT_NET(
			"MX_COGNOS_REPORT_NET", "MX_COGNOS_REPORT_NET"), MX_CWM_XMI(
			"MX_CWM_XMI", "MX_CWM_XMI"),
			MX_ERSTUDIO("MX_ERSTUDIO", "MX_ERSTUDIO"),
			MX_ERWIN("MX_ERWIN", "MX_ERWIN"),
			MX_DB2_CUBE_VIEWS("MX_DB2_CUBE_VIEWS", "MX_DB2_CUBE_VIEWS"),
			MX_DB2_ON_MAINFRAME("MX_DB2_ON_MAINFRAME", "MX_DB2_ON_MAINFRAME"),
 			MX_DB2_UDB("MX_DB2_UDB", "MX_DB2_UDB"),
		 	MX_HYPERION_ESS_INT_SERVICES("MX_HYPERION_ESS_INT_SERVICES",
			"MX_HYPERION_ESS_INT_SERVICES"),
		 	MX_IBM_RATIONAL_ROSE("MX_IBM_RATIONAL_ROSE", "MX_IBM_RATIONAL_ROSE"),
		 	MX_INFORMIX("MX_INFORMIX", "MX_INFORMIX"),
		 	MX_MICROSOFT_VISIO("MX_MICROSOFT_VISIO", "MX_MICROSOFT_VISIO"),
		 	MX_MICROSTRATEGY("MX_MICROSTRATEGY", "MX_MICROSTRATEGY"),
		 	MX_ORACLE("MX_ORACLE", "MX_ORACLE"),
			MX_ORACLE_DESIGNER("MX_ORACLE_DESIGNER", "MX_ORACLE_DESIGNER"),
			MX_ORACLE_WAREHOUSE_BUILDER("MX_ORACLE_WAREHOUSE_BUILDER", "MX_ORACLE_WAREHOUSE_BUILDER"),
			MX_POPKIN_SYSTEM_ARCHITECT("MX_POPKIN_SYSTEM_ARCHITECT", "MX_POPKIN_SYSTEM_ARCHITECT"),
			MX_SAP_R3("MX_SAP_R3", "MX_SAP_R3"),
			MX_SELECT_SE("MX_SELECT_SE", "MX_SELECT_SE"),
			MX_SILVERRUN_RDM("MX_SILVERRUN_RDM", "MX_SILVERRUN_RDM"),
			MX_SQL_SERVER("MX_SQL_SERVER", "MX_SQL_SERVER"),
			MX_SYBASE_ASE("MX_SYBASE_ASE", "MX_SYBASE_ASE"),
			MX_SYBASE_POWER_DESIGNER("MX_SYBASE_POWER_DESIGNER", "MX_SYBASE_POWER_DESIGNER"),
			MX_TERADATA("MX_TERADATA", "MX_TERADATA"),
			
	// FLAGS
	FLAG_ENFORCE_CPUS("FLAG_ENFORCE_CPUS", "FLAG_ENFORCE_CPUS"),
	FLAG_ENFORCE_NAMED_MM_USERS("FLAG_ENFORCE_NAMED_MM_USERS", "FLAG_ENFORCE_NAMED_MM_USERS"),
	FLAG_ENFORCE_CONCUR_MM_USERS("FLAG_ENFORCE_CONCUR_MM_USERS", "FLAG_ENFORCE_CONCUR_MM_USERS"),
	
	// Deployment types
	DEPLOYMENT_DEVELOPMENT("DEPLOYMENT_DEVELOPMENT", "DEPLOYMENT_DEVELOPMENT"),
	DEPLOYMENT_PRODUCTION("DEPLOYMENT_PRODUCTION", "DEPLOYMENT_PRODUCTION"),
	
	DISTRIBUTOR_GENERIC("DISTRIBUTOR_GENERIC", "DISTRIBUTOR_GENERIC"),
	DISTRIBUTOR_INFA("DISTRIBUTOR_INFA", "DISTRIBUTOR_INFA"),
	DISTRIBUTOR_I2("DISTRIBUTOR_I2", "DISTRIBUTOR_I2"),
	DISTRIBUTOR_IDN("DISTRIBUTOR_IDN", "DISTRIBUTOR_IDN"),
	DISTRIBUTOR_SIEBEL("DISTRIBUTOR_SIEBEL", "DISTRIBUTOR_SIEBEL"),

	// Editions
	EDITION_STANDARD("EDITION_STANDARD", "EDITION_STANDARD"),
	EDITION_ADVANCED("EDITION_ADVANCED", "EDITION_ADVANCED"),

	// Key types
	LICENSE_KEY_ORIGINAL("LICENSE_KEY_ORIGINAL", "LICENSE_KEY_ORIGINAL"),
	LICENSE_KEY_INCREMENTAL("LICENSE_KEY_INCREMENTAL", "LICENSE_KEY_INCREMENTAL"),
	
	// OS PLATFORM	
	OS_ALL("OS_ALL", "OS_ALL"),
	OS_AIX32("OS_AIX32", "OS_AIX32"),
	OS_AIX64("OS_AIX64", "OS_AIX64"),
	OS_HPUX32("OS_HPUX32", "OS_HPUX32"),
	OS_HPUXIPF64("OS_HPUXIPF64", "OS_HPUXIPF64"),
	OS_LINUX32("OS_LINUX32", "OS_LINUX32"),
	OS_LINUX64("OS_LINUX64", "OS_LINUX64"),
	OS_SOLARIS32("OS_SOLARIS32", "OS_SOLARIS32"),
	OS_SOLARIS64("OS_SOLARIS64", "OS_SOLARIS64"),
	OS_WINDOWS32("OS_WINDOWS32", "OS_WINDOWS32"),
	OS_WINDOWS64("OS_WINDOWS64", "OS_WINDOWS64"),
	OS_HPUXPARISC64("OS_HPUXPARISC64", "OS_HPUXPARISC64"),
	OS_ZOS("OS_ZOS", "OS_ZOS"),

	// Validities

	VALIDITY_BETA("VALIDITY_BETA", "VALIDITY_BETA"),
	VALIDITY_CUSTOM("VALIDITY_CUSTOM", "VALIDITY_CUSTOM"),
	VALIDITY_IDN("VALIDITY_IDN", "VALIDITY_IDN"),
	VALIDITY_NON_EXPIRY("VALIDITY_NON_EXPIRY", "VALIDITY_NON_EXPIRY"),
	VALIDITY_POC("VALIDITY_POC", "VALIDITY_POC");

	// the key to the message text in the resource bundle
	private final String msgCode;

	// the text shown when the resource bundle has no entry for the message
	private final String msgKey;

	/**
	 * The bundle is found by this base name through this class's class loader. Every constant
	 * passes its own name as both code and key, so each bundle entry must be keyed by the exact
	 * constant name. Renaming a constant or its strings without also editing the bundle makes
	 * lookups fall back to the bare key.
	 */
	private static final String resourceBaseName = "com.valmeto.pcsf.common.LicenseOptionNames";

	/**
	 * Holds one bundle per requested locale, added on first use and never removed.
	 * ConcurrentHashMap rejects null keys, so a null locale passed to getText ends in a
	 * NullPointerException, not in the key fallback.
	 */
	private static ConcurrentHashMap<Locale, ResourceBundle> bundleMap = new ConcurrentHashMap<Locale, ResourceBundle>();

	/**
	 * Returns the resource bundle for the default locale.
	 * 
	 * @return the resource bundle
	 */
	public static ResourceBundle getResourceBundle() {
		return getResourceBundle(Locale.getDefault());
	}

	/**
	 * Returns the resource bundle localized to a specific locale.
	 * 
	 * @param locale
	 *            locale
	 * @return the resource bundle
	 */
	private static ResourceBundle getResourceBundle(Locale locale) {
		// This is a check-then-put with no lock. Two threads that miss at once may both load the
		// bundle, and the later put replaces the earlier one. Both loads use the same base name
		// and locale.
		ResourceBundle bundle = bundleMap.get(locale);
		if (bundle == null) {
			// If no bundle exists for the base name, getBundle throws MissingResourceException
			// before anything is cached. Every later call then retries the load, and getText falls
			// back to the key each time.
			bundle = ResourceBundle.getBundle(resourceBaseName, locale,
					LoptMsg.class.getClassLoader());
			bundleMap.put(locale, bundle);
		}
		return bundle;
	}

	/**
	 * Creates a new LoptMsg instance.
	 * 
	 * @param msgCode
	 *            message code
	 * @param msgKey
	 *            the key to the message text
	 */
	LoptMsg(String msgCode, String msgKey) {
		this.msgCode = msgCode;
		this.msgKey = msgKey;
	}

	/**
	 * Returns the message code.
	 * 
	 * @return The message code
	 */
	public String getMsgCode() {
		return msgCode;
	}

	/**
	 * Returns the message key for this message id.
	 * 
	 * @return The message key string
	 */
	public String getMsgKey() {
		return msgKey;
	}

	/**
	 * Returns an InfaMessage object for this message id.
	 * 
	 * @return the message object
	 */
	public InfaMessage getInfaMessage() {
		// Resolves to the static one-argument overload, so the message carries null parameters,
		// not an empty array.
		return LoptMsg.getInfaMessage(this);
	}

	/**
	 * Returns an InfaMessage object for this message id and the given
	 * parameters.
	 * 
	 * @param params
	 *            message parameters
	 * @return the message object
	 */
	public InfaMessage getInfaMessage(Object... params) {
		return LoptMsg.getInfaMessage(this, params);
	}

	/**
	 * Returns the message text based on this message id.
	 * 
	 * @param locale
	 *            the locale to use
	 * @param params
	 *            message parameters
	 * @return the message text
	 */
	public String getText(Locale locale, Object... params) {
		// Calling with no params passes an empty array, not null, so the text still goes through
		// MessageFormat. Unfilled placeholders such as {0} stay literally in the output.
		return LoptMsg.getText(this, locale, params);
	}

	/**
	 * Returns an InfaMessage object for the specified message identifier.
	 * 
	 * @param msgId
	 *            the message id
	 * @return the message object
	 */
	public static InfaMessage getInfaMessage(LoptMsg msgId) {
		return new InfaMessage(msgId, null);
	}

	/**
	 * Returns an InfaMessage object for the specified message identifier.
	 * 
	 * @param msgId
	 *            the message id
	 * @param params
	 *            message parameters
	 * @return the message object
	 */
	public static InfaMessage getInfaMessage(LoptMsg msgId, Object... params) {
		return new InfaMessage(msgId, params);
	}

	/**
	 * Returns the message text for the default locale for the specified message
	 * identifier.
	 * 
	 * @param msgId
	 *            the message id
	 * @return the message text
	 */
	public static String getText(LoptMsg msgId) {
		// The cast makes params itself null instead of an array holding one null. getText then
		// returns the bundle text as stored, with no MessageFormat pass.
		return getText(msgId, Locale.getDefault(), (Object[]) null);
	}

	/**
	 * Returns the message text for the default locale for the specified message
	 * identifier.
	 * 
	 * @param msgId
	 *            the message id
	 * @param params
	 *            message parameters
	 * @return the message text
	 */
	public static String getText(LoptMsg msgId, Object... params) {
		return getText(msgId, Locale.getDefault(), params);
	}

	/**
	 * Returns the message text for the specified message identifier and message
	 * parameters localized to a specific locale. The text is looked up in the
	 * resource bundle and then inserted into the string.
	 * 
	 * @param msgId
	 *            message id
	 * @param locale
	 *            the locale to use
	 * @param params
	 *            message parameters
	 * @return the message text
	 */
	public static String getText(LoptMsg msgId, Locale locale, Object... params) {
		// The catch below covers both a missing bundle and a code missing from it. It does not
		// cover the NullPointerException from a null locale.
		try {
			// look up the message format in the resource bundle of the locale
			String unformattedMsg = getResourceBundle(locale).getString(
					msgId.getMsgCode());

			// without params the message is returned unformatted
			if (params == null) {
				return unformattedMsg;
			}
			// Only text with parameters is parsed by MessageFormat, so its quoting rules apply
			// only here. A stored "it''s {0}" formats to "it's x" with params ["x"], but is
			// returned with both quotes when params is null. A malformed pattern throws
			// IllegalArgumentException, which the catch does not handle.
			MessageFormat formatter = new MessageFormat(unformattedMsg, locale);
			return formatter.format(params);
		} catch (MissingResourceException e) {
			// fall back to the key and the params
			if (params == null) {
				return msgId.getMsgKey();
			}
			// Example: if code OPT_REAL_TIME is missing and params are ["x", 3], the result is
			// "OPT_REAL_TIME [x, 3]". deepToString also expands nested arrays instead of printing
			// their identity hash.
			return msgId.getMsgKey() + " " + Arrays.deepToString(params);
		}
	}

	/**
	 * Checks if the message ID is known to the resource bundle. This is useful
	 * to check in case the a handler of a certain message needs to be delegated
	 * somewhere else.
	 * 
	 * @param msgId
	 *            the message ID to check
	 * @return true if it is available in the resource bundle, otherwise false
	 */
	public static boolean isAvailable(LoptMsg msgId) {
		try {
			// Only the default locale's bundle chain is checked. A code that exists only in
			// another locale's file reports false here, while getText with that locale still finds
			// it.
			String msg = getResourceBundle().getString(msgId.getMsgCode());
			return msg != null;
		} catch (MissingResourceException e) {
			return false;
		}
	}
}
