/*
 * Stand-in for the domain framework's com.valmeto.pcsf.common.protocol.client.ProtocolParams: where
 * and what a client request sends (gateway, service, operation and the caller's sign-in).
 */
package com.valmeto.pcsf.common.protocol.client;

import com.valmeto.pcsf.metadata.NodeRef;

import java.util.List;

public class ProtocolParams {

    boolean binary;
    List<NodeRef> portals;
    String domain;
    String serviceURI;
    int retryPeriod;
    String user;
    String namespace;
    String password;
    String credential;
    String operation;

    public ProtocolParams() {
    }

    public void setBinary(boolean binary) {
        this.binary = binary;
    }

    public void setPortalAddresses(List<NodeRef> portals) {
        this.portals = portals;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setServiceURI(String serviceURI) {
        this.serviceURI = serviceURI;
    }

    public void setRetryPeriod(int retryPeriod) {
        this.retryPeriod = retryPeriod;
    }

    public void setUserAndPassword(String user, String namespace, String password) {
        this.user = user;
        this.namespace = namespace;
        this.password = password;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
