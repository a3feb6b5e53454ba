package com.vallaza.amplatform.swing.wizard;

/**
 * The functional interface that is implemented in all panels of the wizard.  This interface simply
 * prevents any user panel from being attached to the wizard.  It also associates some constants
 * relating to initialization states.
 *
 */
public interface IWizardPanel
{
/**
 *  Panel initialization return in event of success
 */
    public final static int WIZARDPAGE_INIT_OK      = 1;

/**
 *  Panel initialization return in event of panel skip
 */
    public final static int WIZARDPAGE_INIT_SKIPPAGE= 2;

/**
 *  Panel initialization return in event of "go back" initiated by user
 */
    public final static int WIZARDPAGE_INIT_GOBACK  = 4;

/**
 *  Panel initialization return in event of an error abort
 */
    public final static int WIZARDPAGE_INIT_ERROR   = 8;

/**
 *  Panel initialization return in event of an unknown error
 */
    public final static int WIZARDPAGE_INIT_UNKNOWN = 255;

/**
 *  Physically initialize the wizard panel
 *
 *  @param  wiz  a wizard frame
 *
 *  @see    #WIZARDPAGE_INIT_OK
 *  @see    #WIZARDPAGE_INIT_SKIPPAGE
 *  @see    #WIZARDPAGE_INIT_GOBACK
 *  @see    #WIZARDPAGE_INIT_ERROR
 */
    int initialize(WizardFrame wiz);

/**
 *  Placeholder for any "panel is displayed" logic
 */
    void display();

/**
 *  This callback method is made after the panel is visible but before the processing work begins.
 *  this is a useful species of callback for displaying large busy cursors.
 *
 *  @return non-zero (0) if processing should continue; 0 if processing should abort.
 */
    public int preRun();

/**
 *  This method performs the actual work of the panel.  Typically most of the business logic
 *  of a user panel will be derived from this method.  If an error condition is encountered,
 *  generally an error message will be displayed followed by a return of 0.
 *
 *  @return non-zero (0) if processing has completed; 0 if an error or breaking event occurred.
 */
    public int run();

/**
 *  This method is called prior to a page change or finish by the wizard manager.  It allows
 *  any "post panel" logic to be run (for example initializing object properties) prior to the
 *  page change request or finish from occurring.
 *
 *  @param  event       the synchronous button event command.
 *  @param  direction   the direction of the change
 *  @param  curpage     the current page
 *  @param  maxpages    the total number of pages.
 *
 *  @return true if the page change may proceed; false to veto it.
 */
    public boolean pageChange(int event, int direction, int curpage, int maxpages);

/**
 *  Last rites method that is called before the wizard manager is deallocated.  If there
 *  within the implementer is a need to deallocate any locally created resources; do it
 *  in this method.
 */
    void globalCancel();

}
