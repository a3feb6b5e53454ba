/*
 * Stand-in for the installer host's API (InstallAnywhere, com.zerog.ia.api.pub): the panels'
 * access to the installer window. The host shows each panel in one frame with Back and Next
 * buttons. Without a display (headless) there is no frame: getFrame() returns null.
 */
package com.zerog.ia.api.pub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class GUIAccess {

    private static final int NEXT = 1, BACK = -1, CLOSED = 0;

    private final BlockingQueue<Integer> choices = new LinkedBlockingQueue<>();
    private volatile CustomCodePanel current;
    private JFrame frame;
    private JButton back;

    GUIAccess() {
    }

    public Frame getFrame() {
        if (frame == null && !GraphicsEnvironment.isHeadless()) {
            frame = new JFrame();
            frame.setFont(UIManager.getFont("Label.font"));
            frame.setForeground(Color.BLACK);
            frame.setSize(620, 480);
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    choices.offer(CLOSED);
                }
            });
            back = new JButton("Back");
            back.addActionListener(e -> {
                if (current != null && current.okToGoPrevious()) {
                    choices.offer(BACK);
                }
            });
            JButton next = new JButton("Next");
            next.addActionListener(e -> goNext());
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(back);
            buttons.add(next);
            frame.add(buttons, BorderLayout.SOUTH);
        }
        return frame;
    }

    /** As pressing Next: moves on if the shown panel's okToContinue() agrees. */
    public void goNext() {
        if (current != null && current.okToContinue()) {
            choices.offer(NEXT);
        }
    }

    public void setPreviousButtonEnabled(boolean enabled) {
        if (back != null) {
            back.setEnabled(enabled);
        }
    }

    /** Sets up and shows the panel and waits for the user: true for Next, false for Back. */
    boolean show(CustomCodePanel panel) throws InterruptedException {
        choices.clear();
        boolean[] shown = new boolean[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                getFrame();
                setPreviousButtonEnabled(true);
                shown[0] = panel.setupUI(CustomCodePanel.customCodePanelProxy);
                if (shown[0]) {
                    if (current != null) {
                        frame.remove(current);
                    }
                    current = panel;
                    frame.add(panel, BorderLayout.CENTER);
                    frame.setTitle(panel.getTitle());
                    frame.validate();
                    frame.repaint();
                    frame.setVisible(true);
                    panel.panelIsDisplayed();
                }
            });
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (RuntimeException) e.getCause();
        }
        if (!shown[0]) {
            return true;
        }
        int choice = choices.take();
        if (choice == CLOSED) {
            throw new HostRunner.Abort(1, null);
        }
        return choice == NEXT;
    }

    /** Closes the window at the end of the run. */
    void close() {
        if (frame != null) {
            frame.dispose();
            frame = null;
            back = null;
            current = null;
        }
    }
}
