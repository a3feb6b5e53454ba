package com.vallaza.amplatform.encrypt;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.amplatform.util.AMStringUtil;

import java.security.SecureRandom;

/**
 * Basic encryption class, for local encryption needs. RC4 is used with
 * simple conversion of bytes into hex, doesn't require any external
 * libraries.
 *
 */
public class AMEncryption {
	/**
	 * Convenience method to encrypt a string of local only relevance. No
	 * security concerns if the string is what you think it is.
	 *
	 * @param istrInputStr contains the string that is being input for
	 *                     encryption.
	 * @return the encrypted string
	 * @throws AMException if something went wrong encrypting the string
	 */
	public static final String restrictedPassword(String istrInputStr)
			throws AMException
	{
		try {
			String lstrOuterMost = "DC3F210911ED97873EA75B";
			String lstrInnerMost = "DC212F1902E1918130BB";
			String lstrString1 = encrypt(lstrOuterMost, istrInputStr);
			lstrString1 = encrypt(lstrInnerMost, lstrString1);
			return lstrString1;
		}//try
		catch(Exception e) {
			throw(new AMException(e.fillInStackTrace(),
					"AMEncryption.restrictedPassword Failed!"+e.getMessage()));
		}
	}


	/**
	 * generate a secure key for the RC4 Engine.
	 *
	 * @return  encryption key
	 * @throws AMException if the key couldn't be generated for some
	 *                     reason
	 */
	public static final String generateKey() throws AMException
	{
		SecureRandom    lobjSr       = null;
		AMKeyGenerationParameters    lobjKgp = null;
		AMCipherKeyGenerator lobjKg          = null;
		byte[]          lbytKey        = null;
		String          lstrKeyStr = null;
		try{
			//-------------------------------------------------------------
			// create a secure random number generator
			//-------------------------------------------------------------
			try {
				lobjSr = new SecureRandom();
			} catch(Exception e) {
				throw(new AMException(e.fillInStackTrace(),
						"AMEncryption.generateKey Failed! No SHA1PRNG, you need the Sun implementation."+
						e.getMessage()));
			}
			//--------------------------------------------------------------
			// the 124 here is the strength for RC4
			//--------------------------------------------------------------
			lobjKgp = new AMKeyGenerationParameters( lobjSr, 124 );
        	lobjKg          = new AMCipherKeyGenerator();
        	lobjKg.init( lobjKgp );
			lbytKey = lobjKg.generateKey();
			lstrKeyStr = AMStringUtil.byteArray2Hex(lbytKey);
		} catch(Exception e) {
			throw(new AMException(e.fillInStackTrace(),
					"AMEncryption.generateKey Failed!"+
							e.getMessage()));
		}
		return lstrKeyStr;
	}

	/**
	 * Uses the RC4Engine to make an encrypted hex string representing
	 * binary data.
	 *
	 * @param istrKeyStr  key to use to encode the string 
	 * @param istrInputStr string to be encoded
	 * @return encoded string
	 * @throws AMException if something does  wrong when encrypting the string
	 */
	public static final String encrypt(String istrKeyStr,
			String istrInputStr)
					throws AMException
	{
		AMRC4Engine       lobjCipher     = new AMRC4Engine();
		AMKeyParameter    lobjKeyParam   = null;
		int             lintInBlockSize = 0;
		byte[]          lbytInblock    = null;
		byte[]          lbytOutblock   = null;
		byte[]          lbytKey        = istrKeyStr.getBytes();

		try {
			//------------------------------------------------------------------
			// Set up parameters for cipher -  if 1st parameter set to true then
			// for encryption.  If first parameter is set to false then for
			// decryption
			//-------------------------------------------------------------------
			lobjKeyParam = new AMKeyParameter(lbytKey);
			lobjCipher.init( true, lobjKeyParam );
			//-------------------------------------------------------------------
			// get Block size of data to encrypt. for RC4 is equal to lengthof data
			//-------------------------------------------------------------------
			lintInBlockSize = istrInputStr.getBytes().length;
			lbytInblock = istrInputStr.getBytes();
			lbytOutblock = new byte[lintInBlockSize];
        	lobjCipher.processBytes( lbytInblock,  0, lintInBlockSize,  lbytOutblock,        0 );
		} catch (Exception e) { throw(new  AMException (e.fillInStackTrace(),
				"AMEncryption.encrypt Failed! "+e.getMessage())); }
		return AMStringUtil.byteArray2Hex(lbytOutblock);
	}


	/**
	 * Takes a block of encrypted binary data and converts it to a
	 * string of the original data after RC4 decryption.
	 *
	 * @param istrKeyStr   String conatining the key to be used for decryption
	 * @param ibytInputStr  the encrypted bytes to be decoded
	 * @return String original data converted to actual value
	 *                  
	 * @throws AMException if anything goes wrong decrypting the string.
	 */
	public static final String decrypt(String istrKeyStr, byte[] ibytInputStr) throws AMException 
	{
		AMRC4Engine       lobjCipher     = new AMRC4Engine();
		AMKeyParameter    lobjKeyParam   = null;
		int             lintInBlockSize = 0;
		byte[]          lbytOutblock   = null;
		byte[]          lbytKey        = istrKeyStr.getBytes();
		String          lstrDecyptedData = null;

		try {
			lobjKeyParam = new AMKeyParameter(lbytKey);
			lobjCipher.init( true, lobjKeyParam );
			lintInBlockSize = ibytInputStr.length;
			lbytOutblock = new byte[lintInBlockSize];
			lobjCipher.processBytes(ibytInputStr, 0, lintInBlockSize, lbytOutblock, 0);
			lstrDecyptedData = new String(lbytOutblock);
        } catch (Exception e) { throw (new AMException(e.fillInStackTrace(),
        		"AMEncryption.decrypt Failed! "+e.getMessage())); }

        return lstrDecyptedData;
	}

	/**
	 * Convenience method to decrypt a string of local only relevance. No
	 * security concerns if the string is what you think it is.
	 *
	 * @param istrAccessString string entered by user at prompt.
	 * @return the decrypted string
	 * @throws AMException if something went wrong decrypting the string
	 */
	public static final String unrestrictedAccess(String istrAccessString) 
			throws AMException {
		String lstrPriPivot = "DC212F1902E1918130BB";
		String lstrPubPivot = "DC3F210911ED97873EA75B";
		int lintPos = 0;
		String lstrString1 = "";
		String lstrReturn = "";
		int lintLength1 = 0;
		int lintLength2 = 0;
		int lintLength3 = 0;

		// insert the pivot in the middle of the input, then check it can be found there again
		lintLength1 = istrAccessString.length();
		lintPos = Math.round(((new Float(lintLength1)).floatValue()) / 2);
		lstrString1 = istrAccessString.substring(0, lintPos) + lstrPriPivot;
		lstrString1 += istrAccessString.substring(lintPos);

		String lstr = "";

		lintLength1 = lstrString1.length();
		lintLength2 = lstrPriPivot.length();
		lintLength3 = lintLength1 - lintLength2;

		lintPos = Math.round(((new Float(lintLength3)).floatValue()) / 2);
		lstr = lstrString1.substring(lintPos, lintLength2 + lintPos);

		if(!lstr.equals(lstrPriPivot)) {
			return istrAccessString;
		}//if
		else {
			try {
				lstr = lstrString1.substring(0, lintPos) + 
						lstrString1.substring(lintPos + lintLength2);
				lstrReturn = decrypt(lstrPriPivot,
						AMStringUtil.hexToByteArray(lstr));
				lstrReturn = decrypt(lstrPubPivot,
						AMStringUtil.hexToByteArray(lstrReturn));
				return lstrReturn;
			}//try
			catch (Exception e) {
				throw(new AMException(e.fillInStackTrace(),
						"AMEncryption.unrestrictedAccess Failed! "+e.getMessage()));
						
			}//catch
		}
	}

	/**
	 * Convenience method to encrypt a string.
	 * Newlines and spaces are removed from the resulting
	 * string.
	 *
	 * @param istrInputStr contains the string that is being input for
	 *                     encryption.
	 * @return the encrypted string
	 * @throws AMException if something went wrong encrypting the string
	 */
	public static final String restrictedAccess(String istrInputStr)
			throws AMException {
		if(istrInputStr == null) {
			return (null);
		}//if
		else {
			istrInputStr = restrictedPassword(istrInputStr);
			istrInputStr = istrInputStr.replaceAll(" ", "");
			istrInputStr = istrInputStr.replaceAll("\n", "");
			return istrInputStr;
		}//else.
	}


	private String getClassName() { return getClass().getName(); }
	public static String getVersion() throws Exception { String lstrVersion="17"; return lstrVersion ; }
	/**
	 * test code.
	 */
	public static void main(String[] args)
	{
		try {
			String lstrClearPassword = "amagent";
			String lstrEncryptedPassword;
			String lstrRelicPassword;
			lstrEncryptedPassword = restrictedAccess(lstrClearPassword);
			lstrRelicPassword = unrestrictedAccess("480e53f16ac303b0 e9168d168d773b14 d12f27");
			System.out.println("(" + lstrClearPassword + ") -> " +
					" (" + lstrEncryptedPassword + ") -> " +
							" (" + lstrRelicPassword + ")");
			System.out.println(restrictedPassword("amhome"));
		} catch(Exception e) {e.printStackTrace(); }
	}
}
