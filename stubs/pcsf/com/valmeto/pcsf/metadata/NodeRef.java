/*
 * Stand-in for the domain framework's com.valmeto.pcsf.metadata.NodeRef: a reference to a node of
 * the domain (SSOClient takes a list of them as the portals to send to). The sign-in stand-in runs
 * in this process, so it reads nothing from them.
 */
package com.valmeto.pcsf.metadata;

public class NodeRef {
}
