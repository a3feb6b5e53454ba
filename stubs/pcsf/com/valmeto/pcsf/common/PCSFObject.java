/*
 * Stand-in for the domain framework's com.valmeto.pcsf.common.PCSFObject: the base of the objects
 * sent to and returned by its services.
 */
package com.valmeto.pcsf.common;

public class PCSFObject {
}
