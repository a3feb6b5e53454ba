package com.vallaza.amplatform.encrypt;

import com.vallaza.amplatform.util.AMStringUtil;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Simple encryption utility to encrypt a string using a key given or
 * one found from database.
 */

public class Encryptor {
	private Connection connection;
	private String instanceEncoding;
	private static String fileEncoding = "UTF-8";
	private final static String MICROSOFT_SQL_SERVER = "Microsoft SQL Server";

	private final static String QUERY_HOME_ENC_KEY = "SELECT ATTR_VALUE"+
					" FROM AM_DATA_REP_ATTR_VALUES"+
					" WHERE REP_ID = 0 AND ATTR_ID ="+
					" (SELECT ATTR_ID"+
					" FROM AM_DATA_REP_ATTR"+
					" WHERE ATTR_NAME = 'HOME_ENC_KEY')";
	private final static String QUERY_HOME_KEY_DECRYPTOR = "SELECT A.ATTR_VALUE||B.ATTR_VALUE"+
								" FROM AM_DATA_REP_ATTR_VALUES A, AM_DATA_REP_ATTR_VALUES B"+
								" WHERE A.REP_ID = 0 AND B.REP_ID = 0"+
								" AND A.ATTR_ID = (SELECT ATTR_ID"+
								" FROM AM_DATA_REP_ATTR"+
								" WHERE ATTR_NAME = 'APPS_USERNAME')"+
								" AND B.ATTR_ID = (SELECT ATTR_ID"+
								" FROM AM_DATA_REP_ATTR"+
								" WHERE ATTR_NAME = 'HOST')";
	private final static String QUERY_HOME_KEY_DECRYPTOR_FOR_SQLSERVER = "SELECT A.ATTR_VALUE+B.ATTR_VALUE"+
					" FROM AM_DATA_REP_ATTR_VALUES A, AM_DATA_REP_ATTR_VALUES B"+
					" WHERE A.REP_ID = 0 AND B.REP_ID = 0"+
					" AND A.ATTR_ID = (SELECT ATTR_ID"+
					" FROM AM_DATA_REP_ATTR"+
					" WHERE ATTR_NAME = 'APPS_USERNAME')"+
					" AND B.ATTR_ID = (SELECT ATTR_ID"+
					" FROM AM_DATA_REP_ATTR"+
					" WHERE ATTR_NAME = 'HOST')";

	/**
	 *
	 * @param con the database connection the key is read from
	 */
	public Encryptor(Connection con)
	{
		this.connection = con;
	}

	/**
	 *
	 * @param con the database connection the key is read from
	 * @param filencoding the character encoding used for keys and data
	 */
	public Encryptor(Connection con, String filencoding)
	{
		this.connection = con;
		this.instanceEncoding = filencoding;
	}

	private String charset()
	{
		return instanceEncoding != null ? instanceEncoding : fileEncoding;
	}

	public Encryptor()
	{
		this.connection = null;
	}

	/**
	 * does an AMS compatible decryption of a encrypted string using a key specified
	 * @param key the key to decrypt with
	 * @param inputString the hex encoded encrypted data
	 * @return The decrypted string
	 * @throws Exception
	 */
	public String decrypt(String key, String inputString) throws Exception
	{
		return decrypt(key,AMStringUtil.hexToByteArray(inputString));
	}

	public String decrypt(String key,byte[] inputBytes) throws Exception {
		AMRC4Engine       lobjCipher     = new AMRC4Engine();
		AMKeyParameter    lobjKeyParam   = null;
		int             lintInBlockSize = 0;
		byte[]          lbytOutblock   = null;
		byte[]          lbytKey        = key.getBytes(charset());
		String          lstrDecyptedData = null;
		lobjKeyParam = new AMKeyParameter(lbytKey);
		lobjCipher.init( true, lobjKeyParam );
		lintInBlockSize = inputBytes.length;
		lbytOutblock = new byte[lintInBlockSize];
		lobjCipher.processBytes(inputBytes, 0, lintInBlockSize, lbytOutblock, 0);
		lstrDecyptedData = new String(lbytOutblock,charset());
		return lstrDecyptedData;
	}

	/**
	 * Uses the RC4Engine to make an encrypted hex string representing
     * binary data.
	 * @param key the key to encrypt with
	 * @param inpurStr the string to encrypt
	 * @return encrypted string
	 * @throws Exception
	 */
	public String encrypt(String key,String inpurStr) throws Exception 
	{
		AMRC4Engine       lobjCipher     = new AMRC4Engine();
		AMKeyParameter    lobjKeyParam   = null;
		int             lintInBlockSize = 0;
		byte[]          lbytInblock    = null;
		byte[]          lbytOutblock   = null;
		byte[]          lbytKey        = key.getBytes(charset());

		lobjKeyParam = new AMKeyParameter(lbytKey);
		lobjCipher.init( true, lobjKeyParam );
		lintInBlockSize = inpurStr.getBytes(charset()).length;
		lbytInblock = inpurStr.getBytes(charset());
		lbytOutblock = new byte[lintInBlockSize];
		lobjCipher.processBytes( lbytInblock,        0, lintInBlockSize,
				lbytOutblock,        0 );
		return AMStringUtil.byteArray2Hex(lbytOutblock);
	}

	/**
	 * encrypts the inputString using the key from AMS database.
	 * @param inputString the string to encrypt
	 * @return encrypted string
	 * @throws Exception
	 */
	public String encrypt(String inputString) throws Exception
	{
		String key=getKey();
		return encrypt(key,inputString);
	}

	/**
	 * decrypts the inputString using the key from AMS database.
	 * @param encryptedString the hex encoded encrypted data
	 * @return decrypted string
	 * @throws Exception
	 */
	public String decrypt(String encryptedString) throws Exception
	{
		String key=getKey();
		return decrypt(key,encryptedString);
	}

	/**
	 * gets the key used by AMS for encryption and decryption 
	 * of binary data.
	 * @return the decrypted key
	 * @throws Exception
	 */
	public String getKey() throws Exception
	{
		String key1 = null;
		String key2 = null;
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		try
		{
			con = connection;
			st = con.createStatement();
			rs = st.executeQuery(QUERY_HOME_ENC_KEY);
		    if (rs.next()) {
		    	key1 = rs.getString(1);
		    }
			if(MICROSOFT_SQL_SERVER.equals(con.getMetaData().getDatabaseProductName()))
			{
				rs = st.executeQuery(QUERY_HOME_KEY_DECRYPTOR_FOR_SQLSERVER);
			}
			else
			{
				rs = st.executeQuery(QUERY_HOME_KEY_DECRYPTOR);
			}
		    if (rs.next()) {
		    	key2 = rs.getString(1);
		    }
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if (rs != null) { try { rs.close(); } catch (Exception ignore) {} }
			if (st != null) { try { st.close(); } catch (Exception ignore) {} }
		}
		key1 = decrypt(key2, key1);
		return key1;
	}


	/**
	 * generate a secure key for encryption
	 *
	 * @return  encryption key
	 * @throws Exception if the key couldn't be generated for some
	 *                     reason
	 */
	public String generateKey() throws Exception
	{
		SecureRandom    lobjSr       = null;
		AMKeyGenerationParameters    lobjKgp = null;
		AMCipherKeyGenerator lobjKg          = null;
		byte[]          lbytKey        = null;
		String          lstrKeyStr = null;
		lobjSr = new SecureRandom();
		lobjKgp = new AMKeyGenerationParameters( lobjSr, 124 );
		lobjKg          = new AMCipherKeyGenerator();
		lobjKg.init( lobjKgp );
		lbytKey = lobjKg.generateKey();
		lstrKeyStr = AMStringUtil.byteArray2Hex(lbytKey);
		return lstrKeyStr;
	}

	public static String getFileEncoding()
	{
		return fileEncoding;
	}

	public static void setFileEncoding(String fileEncoding)
	{
		Encryptor.fileEncoding = fileEncoding;
	}

}
