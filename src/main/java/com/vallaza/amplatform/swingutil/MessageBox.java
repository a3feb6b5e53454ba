package com.vallaza.amplatform.swingutil;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Class to implement the functional equivalent of a native dialogue box. e.g.
 * a Microsoft Windows messabebox.
 * 
 */
public class MessageBox
{
    /** Styles of message box's input **/
    public static final int MB_OK            = 0x0001;
    public static final int MB_OKCANCEL      = 0x0002;
    public static final int MB_YESNOCANCEL   = 0x0004;
    public static final int MB_YESNO         = 0x0008;
    public static final int MB_RETRYCANCEL   = 0x0010;
    public static final int MB_CONTINUEEXIT  = 0x0020;
    public static final int MB_DELETECANCEL  = 0x0040;
    public static final int MB_STOPDONTSTOP  = 0x0080;

    /** Styles of message box's visual element **/
    public static final int MB_ICONSTOP          = 0x0100;
    public static final int MB_ICONQUESTION      = 0x0200;
    public static final int MB_ICONEXCLAMATION   = 0x0400;

    private JOptionPane pane = null;
    private Component mainhwnd = null;
    private Object options[] = null;
    private String title;

    /**
     * Creates a new message box (dialogue box)
     * 
     * @param owner
     *            The window calling the dialogue box object. Usually this is
     *            "this".
     * @param s
     *            String text of the message and/or options
     * @param flags
     *            Styles of message box:
     *            <ul>
     *            <li>MB_* </li>
     *            <li>MB_ICON*</li>
     *            </ul>
     */
    public MessageBox( Component owner, String s, int flags ) {
        // The title defaults to an empty string.
        this( owner, "", s, flags );
    }

    /**
     * Creates a new message box (dialogue box)
     * 
     * @param owner
     *            The window calling the dialogue box object. Usually this is
     *            "this".
     * @param title
     *            Title string of the dialogue box.
     * @param s
     *            String text of the message and/or options
     * @param flags
     *            Styles of message box:
     *            <ul>
     *            <li>MB_* </li>
     *            <li>MB_ICON*</li>
     *            </ul>
     */

    public MessageBox( Component owner, String title, String s, int flags ) {
        mainhwnd = owner;
        this.title = title;
        pane = new JOptionPane( s );
                       
        // The low byte selects the buttons. Each style is a single bit, so a combination such as
        // MB_YESNO | MB_OKCANCEL (0x000A) matches no case and falls through to the single Ok
        // button.
        switch( flags & 0x00ff ) {
        case MB_OKCANCEL:
            options = new String[]{ "Ok", "Cancel" };
            break;
        case MB_YESNOCANCEL:
            options = new String[]{ "Yes", "No", "Cancel" };
            break;
        case MB_YESNO:
            options = new String[]{ "Yes", "No" };
            break;
        case MB_RETRYCANCEL:
            options = new String[]{ "Retry", "Cancel" };
            break;
        case MB_CONTINUEEXIT:
            options = new String[]{ "Continue", "Exit" };
            break;
        case MB_DELETECANCEL:
            options = new String[]{ "Delete", "Cancel" };
            break;
        case MB_STOPDONTSTOP:
            options = new String[]{ "Stop", "Don't stop" };
            break;
        case MB_OK:
        default:
            options = new String[]{ "Ok" };
            break;
        } /* end of switch */
        pane.setOptions( options );

        // The high byte selects the icon. Only one icon bit may be set; any other value, including
        // 0, shows the information icon.
        switch( flags & 0xff00 ) {
            case MB_ICONSTOP:
                pane.setMessageType( JOptionPane.ERROR_MESSAGE );
                break;
            case MB_ICONQUESTION:
                pane.setMessageType( JOptionPane.QUESTION_MESSAGE );
                break;
            case MB_ICONEXCLAMATION:
                pane.setMessageType( JOptionPane.WARNING_MESSAGE );
                break;
            default:
                pane.setMessageType( JOptionPane.INFORMATION_MESSAGE );
                break;
        } /* end of switch */
    }

    /**
     * Display the message box (dialogue box) s a modal dialogue
     */

    public int show() {
        JDialog d = pane.createDialog( mainhwnd, title );

        d.setVisible( true );
        // Closing the dialog from its title bar leaves a value that matches none of the option
        // strings.
        Object answer = pane.getValue();
        int ret = -1;
        // The result is the index of the pressed button in options, for example 1 for "No" under
        // MB_YESNO, or -1 when no option matches.
        for( int k = 0; k < options.length; k++ ) {
            if( options[ k ].equals( answer ) ) {
                ret = k;
            }
        }
        return ret;
    }

    /**
     * Displays a dialog showing a question followed by the answer buttons. It
     * returns true if the first answer (Yes, OK ) is given, else false
     * 
     * @param parentComponent
     *            The Component owning the dialog
     * @param title
     *            The title of the dialog
     * @param message
     *            The question
     * @param optionType
     *            The type of dialog
     *            <ul>
     *            <li>MessageBox.MB_YESNO</li>
     *            <li>MessageBox.MB_CONTINUEEXIT</li>
     *            <li>MessageBox.MB_DELETECANCEL</li>
     *            </ul>
     * @return Returns true if the first message button is pushed
     */
    public static boolean showQuestionDialog( Component parentComponent,
            String title, String message,
            int optionType )
    {
        // Adding the icon bit acts as an OR only while optionType carries button bits alone.
        // MB_YESNO gives 0x0208, but a value that already holds MB_ICONQUESTION would sum to
        // 0x0400 and show the exclamation icon.
        int mbOptionType = optionType + MessageBox.MB_ICONQUESTION;
        MessageBox mb = new MessageBox( parentComponent, title,
                message, mbOptionType );
        // True only for the first button; any other button or closing the box gives false.
        if( mb.show() == 0 ) {
            return true;
        }
        return false;
    } /* end of method showQuestionDialog */

    public static String getVersion() throws Exception
    {
        return "7";
    }
}
