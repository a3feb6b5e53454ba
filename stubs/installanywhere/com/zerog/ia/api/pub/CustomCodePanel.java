/*
 * Stand-in for the installer host's API (InstallAnywhere, com.zerog.ia.api.pub): the base of a
 * GUI panel. It is a Swing container; the single component a panel adds fills it. The host sets
 * customCodePanelProxy, calls setupUI, shows the panel, calls panelIsDisplayed, and asks
 * okToContinue on Next and okToGoPrevious on Back.
 */
package com.zerog.ia.api.pub;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class CustomCodePanel extends JPanel {

    protected static CustomCodePanelProxy customCodePanelProxy;

    public CustomCodePanel() {
        super(new BorderLayout());
    }

    public boolean setupUI(CustomCodePanelProxy proxy) {
        return true;
    }

    public void panelIsDisplayed() {
    }

    public boolean okToContinue() {
        return true;
    }

    public boolean okToGoPrevious() {
        return true;
    }

    public String getTitle() {
        return "";
    }
}
