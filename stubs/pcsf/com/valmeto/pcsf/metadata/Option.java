/*
 * Stand-in for the domain framework's com.valmeto.pcsf.metadata.Option: an option value, the type
 * that OptionDef creates and validates. OptionDef calls none of its members.
 */
package com.valmeto.pcsf.metadata;

public class Option {
}
