package com.valmeto.pcsf.common.sso;

import com.valmeto.pcsf.common.PCSFObject;
import com.valmeto.pcsf.common.PCSFString;
import com.valmeto.pcsf.common.exception.PCSFException;
import com.valmeto.pcsf.common.exception.PCSFInternalException;
import com.valmeto.pcsf.common.protocol.client.ClientCommLib;
import com.valmeto.pcsf.common.protocol.client.ClientCommManager;
import com.valmeto.pcsf.common.protocol.client.ProtocolParams;
import com.valmeto.pcsf.metadata.NodeRef;
import com.valmeto.pcsf.usermanagement.UserSession;

import java.util.List;
import java.util.Timer;

/**
 * Used for clients to obtain credential by providing username and password; as well as to renew
 * the credential from the credential.
 */
public class SSOClient
{
	/* Timer shared by the entire application for the sessions it creates. */
	final static Timer ssoTimer = new Timer("SSOTimer", true); // daemon thread.
	/**
	 * This single ProtocolParams is reused by every request of this client, so any code that
	 * changes it must hold the lock on this client until its request has been sent.
	 */
	private final ProtocolParams protocolParams = new ProtocolParams();

	/**
	 * Both constructors set the same binary service URI and a retry period of 0. The only
	 * difference is whether the portals are given directly or looked up through a domain name.
	 */
	public SSOClient(List<NodeRef> aPortals)
	{
		this.protocolParams.setBinary(true);
		this.protocolParams.setPortalAddresses(aPortals);
		this.protocolParams.setServiceURI("/coreservices/UserMangementService");
		this.protocolParams.setRetryPeriod(0);
	}

	public SSOClient(String domainName)
	{
		this.protocolParams.setBinary(true);
		this.protocolParams.setDomain(domainName);
		this.protocolParams.setServiceURI("/coreservices/UserMangementService");
		this.protocolParams.setRetryPeriod(0);
	}

	/**
	 * Authenticates the user.
	 * @param aUsername User name
	 * @param aNamespace Namespace of the user
	 * @param aPassword Password
	 * @param aServiceName Service for which the credential is requested.
	 */
	public PCSFSession authenticate(String aUsername, String aNamespace, String aPassword, String aServiceName)
	 throws PCSFException
	{
		// The user name, password, credential and operation are set on the shared parameters and
		// then sent. Without the lock, another thread's credential request could overwrite them in
		// between.
		synchronized(this) //Allows only a single thread to authenticate at a time per SSOClient
		{
			this.protocolParams.setUserAndPassword(aUsername, aNamespace, aPassword);
			// A credential left over from an earlier credential request is cleared so that this
			// request carries only the user name and password.
			this.protocolParams.setCredential(null);
			this.protocolParams.setOperation("ssoUserAuthenticate");

			final PCSFString param = new PCSFString();
			param.setValue(aServiceName);
			final UserSession userSession = (UserSession) sendRequest(this.protocolParams, param);
			return new PCSFSession(userSession, this, SSOClient.ssoTimer, aServiceName);
		}
	}

	/**
	 * Authenticates the user with an existing credential.
	 * @param aCredential Credential that can be used for authentication
	 * @param aServiceName Service for which the credential is requested.
	 */
	public PCSFSession authenticate(final String aCredential, final String aServiceName)
	 throws PCSFException
	{
		final UserSession userSession = authenticateCredential(aCredential, aServiceName);
		return new PCSFSession(userSession, this, SSOClient.ssoTimer, aServiceName);
	}

	/**
	 * Sends the same request as credential authentication but returns the UserSession itself
	 * instead of wrapping it in a new PCSFSession.
	 */
	UserSession renewCredential(String aCredential, String aServiceName) throws PCSFException
	{
		return authenticateCredential(aCredential, aServiceName);
	}

	private UserSession authenticateCredential(String aCredential, String aServiceName)
	 throws PCSFException
	{
		synchronized(this) //Allows only a single thread to authenticate at a time per SSOClient
		{
			// Clears the user name and password left by an earlier password request so that only
			// the credential is sent.
			this.protocolParams.setUserAndPassword(null, null, null);
			this.protocolParams.setCredential(aCredential);
			this.protocolParams.setOperation("ssoCredentialAuthenticate");

			final PCSFString param = new PCSFString();
			param.setValue(aServiceName);
			// The reply is cast to UserSession, so any other reply type throws ClassCastException.
			return (UserSession) sendRequest(this.protocolParams, param);
		}
	}

	/**
	 * Keeps the given session object and replaces only its credential with the one returned by the
	 * server.
	 */
	public void authenticateAndRenewExistingSession(PCSFSession pcsfSession, String aServiceName) throws PCSFException
	{
		UserSession userSession = authenticateCredential(pcsfSession.getCredential(), aServiceName);
		pcsfSession.setCredential(userSession.getCredential());
	}

	private PCSFObject sendRequest(ProtocolParams aProtocolParam, PCSFString aParam) throws PCSFException
	{
		// The comm client is looked up for the calling thread on every request rather than kept in
		// a field.
		final ClientCommLib commLib = ClientCommManager.getThreadSpecificClient();
		try
		{
			return commLib.sendRequest(aProtocolParam, aParam);
		} catch (InterruptedException e)
		{
			throw new PCSFInternalException(e);
		}
	}
}
