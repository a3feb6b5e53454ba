/*
 * Stand-in for the installer host's API (InstallAnywhere, com.zerog.ia.api.pub): thrown by the
 * console prompts when the user answers "back"; the host then returns to the previous step.
 */
package com.zerog.ia.api.pub;

public class PreviousRequestException extends Exception {
}
