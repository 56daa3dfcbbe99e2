package ie.galrirel.common.text;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JTextField;

/**
 * TextField subclass to control key handling.
 *
 */
public abstract class SmartTextField extends JTextField
{
    /**
     * These are compared with getKeyChar(), not key codes. PASTE is the char value that selects
     * the clipboard branch.
     */
    private static final int BACKSPACE = 8;
    private static final int DELETE = 127;
    private static final int SPACE = 32;
    private static final int DASH = 45;
    private static final int UNDERSCORE = 95;
    private static final int PERIOD = 46;
    private static final int PASTE = 22;

    @Override
    public void processKeyEvent(KeyEvent e)
    {
        // is this character appropriate for this field?
        String currentText = "";
        String testString = "";
        char newChar = e.getKeyChar();
        
        int currentLength = 0;
        int selectionStart = 0;
        int selectionEnd = 0;
        int endOfHead = 0;
        int startOfTail = 0;
        

        boolean backspace = false;
        boolean delete = false;
        boolean paste = false;
        boolean insertionPoint = false;
        boolean selectionAtStart = false;
        boolean selectionAtEnd = false;

        // distinguish non-printable keys from other key events
        //non-printable keys are identified by value zero.  Printable
        //keys such as backspace, delete, and space bar must also be
        //handled.  Any other non-printable event is passed to the superclass
        //to handle it normally.



        backspace = (newChar == BACKSPACE);
        delete = (newChar == DELETE);
        paste = (newChar == PASTE);


        // Typed events (key code VK_UNDEFINED) and any event whose char is backspace, delete or
        // paste are checked. Every other event goes straight to the superclass.
        if((e.getKeyCode() == KeyEvent.VK_UNDEFINED) || backspace || delete || paste)
        {
            // A char rejected here is consumed outright. A char accepted here but outside 32..126
            // and not special leaves testString empty, so it passes without an isValidString
            // check.
            if (isValidCharacter(newChar))
            {
                //proceed if the character is printable or one of the
                //non-zero special cases listed above.

                if(isPrintableCharacter(newChar) || backspace || delete || paste )
                {
                    //We know we're dealing with a character that can and should be parsed.
                    currentText = getText();
                    currentLength = currentText.length();
                    selectionStart = this.getSelectionStart();
                    selectionEnd = this.getSelectionEnd();
                    // testString simulates the edit as head + typed or pasted text + tail.
                    // Example: "abcd" with 1..3 selected and 'x' typed gives "a" + "x" + "d" =
                    // "axd"; "abc" with the caret at 2 and backspace gives "a" + "c" = "ac".
                    insertionPoint = (selectionStart == selectionEnd) ? true : false;
                    selectionAtStart = (selectionStart == 0) ? true : false;
                    selectionAtEnd = (selectionEnd >= currentLength) ? true : false;

                    if(selectionEnd > currentLength)
                    {
                        setSelectionEnd(currentLength);
                    }


                    if(selectionStart > 0)
                    {
                        //The selection start point is not at the start of the
                        //textfield, so add the characters from the start to the
                        //beginning of the insertion point.
                        endOfHead = selectionStart; 
                        
                        // Backspace at a bare caret drops the char before it, e.g. caret 2 in
                        // "abc" gives head "a". With a selection, the selection itself is the
                        // removed part.
                        if(insertionPoint && backspace)
                        {
                            //We should add one less character to the test string.
                            endOfHead--;
                        }


                        testString = testString + currentText.substring(0, endOfHead);
                    }

                    // The control chars themselves are never added to the test string.
                    if(!(backspace || delete || paste))
                    {
                        testString = testString + newChar;
                    }

                    if(paste)
                    {
                        Transferable clipboardData = 
                        getToolkit().getSystemClipboard().getContents(this);

                        if(clipboardData != null)
                        {

                            try
                            {
                                String clipString = 
                                    (String)clipboardData.getTransferData(DataFlavor.stringFlavor);

                                // A clipboard that is empty, not a string, or unreadable adds
                                // nothing. The test then covers only the removal of the selection.
                                testString = testString + clipString;

                            } catch (IOException | UnsupportedFlavorException e1) {}
                        }

                    }

                    //Add the tail to the test string.

                    if(selectionEnd < currentLength)
                    {
                        startOfTail = selectionEnd;
                        
                        // Delete at a bare caret skips the char after it. This only runs when
                        // selectionEnd < length, so delete at the end never indexes past the text.
                        if(insertionPoint && delete)
                        {
                            startOfTail++;
                        }


                        testString = testString + currentText.substring(startOfTail);

                    }
                }//if printable character

                //Prevent the character from being entered.  If the resulting string value
                //fails to be valid and isn't an empty string.  Empty strings should be
                //allowed in case the user wants to start over.

                if((testString.compareTo("") != 0) && !isValidString(testString))
                {
                    // A consumed event is not applied to the text by the superclass. An empty
                    // result is always allowed so the field can be cleared.
                    e.consume();
                }
            }
            else
            {
                e.consume();
            }
        }

        super.processKeyEvent(e);


        // This runs after every key event, including consumed and unchecked ones.
        postProcessing();
    }

    /**
     * Constructs a new <code>TextField</code> initialized with the
     * specified text and columns.  A default model is created.
     *
     * @param text the text to be displayed, or <code>null</code>
     * @param columns  the number of columns to use to calculate
     *   the preferred width &gt;= 0; if <code>columns</code>
     *   is set to zero, the preferred width will be whatever
     *   naturally results from the component implementation
     */
    protected SmartTextField(String text, int columns)
    {
        super(text, columns);
    }

    /** Return true if a valid character is entered.  */
    protected abstract boolean isValidCharacter(char c);
    /** Return true if the resulting string is valid for this field.  */
    protected abstract boolean isValidString(String s);
    /** Do any additional text changing.**/
    protected abstract void postProcessing();

    /** Return true if the character is printable.  Non-printable characters must not be blocked. */
    private boolean isPrintableCharacter(char c)
    {
        // Printable means 32 (space) through 126 inclusive.
        if(((c >= 32) &&(c <= 126)))
        {
            return true;
        }

        return false;
    }


}
