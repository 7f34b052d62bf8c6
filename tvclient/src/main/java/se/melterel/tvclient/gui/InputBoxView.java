package se.melterel.tvclient.gui;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.util.Log;

/**
 * A text field widget.
 */
public class InputBoxView extends View
{
    private int outlineWidth = 0;

    private int outlineColor = 0;
    private int textColor = 0;

    private int caretIndex = 0;

    private boolean caretVisible = false;

    /**
     * Tick countdown. Each handled key sets it to 10, and the timer task commits the pending
     * character once it reaches 0. At 100 ms per tick that is about one second after the last key;
     * at 5 ms it is about 50 ms.
     */
    private int timer = 0;

	private String text = null;
	private String textPartTwo = null;
    private InputTimerTask inputTimer = null;
	private int inputTimerTime = 100;
	private String currentChar = "";
	private boolean isActive = false;
    private boolean upperCase = true;
	private boolean hideCharacters = false;
    private boolean constrainToNumbersOnly = false;

    private Font font = null;
    private Font fontHighlighted = null;

    private boolean doDrawHighlight = true;

    private String key0 = null;
    private String key1 = null;
    private String key2 = null;
    private String key3 = null;
    private String key4 = null;
    private String key5 = null;
    private String key6 = null;
    private String key7 = null;
    private String key8 = null;
    private String key9 = null;
    private String keyStar = null;
    private String keyPound = null;

    private int defaultTextColor = 0;

    public InputBoxView (Font font, Font fontHighlighted, int outlineWidth, boolean hideCharacters, boolean constrainToNumbersOnly, boolean doDrawHighlight) {
        super();
        this.font = font;
        this.fontHighlighted = fontHighlighted;
        this.outlineWidth = outlineWidth;
        this.outlineColor = 0x254565;
        this.textColor = defaultTextColor;
        this.upperCase = true;
        this.hideCharacters = hideCharacters;
        this.constrainToNumbersOnly = constrainToNumbersOnly;
        this.doDrawHighlight = doDrawHighlight;
        // In numeric mode each key holds one character, so repeated presses never cycle. A repeat
        // within the short timeout leaves a single pending digit.
        if (constrainToNumbersOnly) {
            inputTimerTime = 5;
            key0 = "0";
            key1 = "1";
            key2 = "2";
            key3 = "3";
            key4 = "4";
            key5 = "5";
            key6 = "6";
            key7 = "7";
            key8 = "8";
            key9 = "9";
            keyStar = "*";
            keyPound = "#";
        }
        else {
            inputTimerTime = 100;
            // Each key lists its letters first and its digit last, and multi-tap wraps from the
            // last back to the first. The pound key starts with a space.
            key0 = "+0";
            key1 = ".,?!'@:;/()*1";
            key2 = "abc2";
            key3 = "def3";
            key4 = "ghi4";
            key5 = "jkl5";
            key6 = "mn\u00F1o6";
            key7 = "pqrs7";
            key8 = "tuv8";
            key9 = "wxyz9";
            keyStar = "*";
            keyPound = " #";
        }
        this.text = "";
        this.textPartTwo = "";
        this.currentChar = "";
		// Keys are accepted right away. Until activateBox starts the timer, a pending character
		// commits only on another key, a caret move or deactivation.
		this.isActive = true;
    }

    /**
     * @param event - the Event to be handled.
     * @return boolean indicating if the event was handled.
     */
    public boolean event (Event event) {
        Log.log (Log.PETER, "event recieved in inputBox and activeBox is: "+isActive+", and enabled is:"+enabled);
        // Only key presses are handled, and only while the box is active and enabled. Keys not
        // listed below fall through to super.event.
        if (event.type()==Event.KEY_PRESSED && isActive && enabled) {
			// Restart the commit countdown on every handled key.
			this.timer = 10;
			switch (event.keyCode()) {
				case Canvas.KEY_NUM0: // key 0
					handleKeyPress(key0);
					break;
				case Canvas.KEY_NUM1: // key 1
					handleKeyPress(key1);
					break;
				case Canvas.KEY_NUM2: // key 2
					handleKeyPress(key2);
					break;
				case Canvas.KEY_NUM3: // key 3
					handleKeyPress(key3);
					break;
				case Canvas.KEY_NUM4: // key 4
					handleKeyPress(key4);
					break;
				case Canvas.KEY_NUM5: // key 5
					handleKeyPress(key5);
					break;
				case Canvas.KEY_NUM6: // key 6
					handleKeyPress(key6);
					break;
				case Canvas.KEY_NUM7: // key 7
					handleKeyPress(key7);
					break;
				case Canvas.KEY_NUM8: // key 8
					handleKeyPress(key8);
					break;
				case Canvas.KEY_NUM9: // key 9
					handleKeyPress(key9);
                    break;
                case Canvas.KEY_STAR: // star key
                    if (constrainToNumbersOnly) {
                        handleKeyPress(keyStar);
                    }
                    else {
                        upperCase = !upperCase;
                    }
                    break;
                case Canvas.KEY_POUND: // pound key
                    handleKeyPress(keyPound);
                    break;
                case Keys.JOYSTICK_LEFT: // left
                    moveCaretLeft();
                    break;
                case Keys.JOYSTICK_RIGHT: // right
                    moveCaretRight();
                    break;
				case Keys.KEY_C: // delete
					deleteChar();
					break;
				case Keys.JOYSTICK_PRESS_DOWN: // ok
                    deactivateBox();
                    break;
                default:
                    return super.event(event); //passes the event to parent views if not caught above
            }
			return true;
		}
        return super.event(event);
    }

    /**
     * Highlighting starts the blink/commit timer. Removing the highlight commits the pending
     * character and stops it.
     */
    public void setHighlight (boolean aTruth) {
        super.setHighlight(aTruth);
        if (aTruth) {
            this.activateBox();
        }
        else {
            this.deactivateBox();
        }
    }

    /**
     * Multi-tap step, run under the same lock as the timer task's commit. With key "abc2", pending
     * "b" becomes "c" and pending "2" wraps to "a". If the pending character is not on this key,
     * the search ends at -1: the old character is committed and the first character of the new key
     * becomes pending. An empty key string clears the pending character.
     */
    private synchronized void handleKeyPress(String keyString) {
        int currentCharIndex = 0;
        int maxNumChar = keyString.length();
        if (maxNumChar != 0) {
            currentCharIndex = maxNumChar-1;
            if (this.currentChar.equals("")) {
                currentChar = keyString.substring(0,1);
            }
            else {
                while (currentCharIndex >= 0) {
                    if (this.currentChar.equals(keyString.substring(currentCharIndex, currentCharIndex+1))) {
                        if (currentCharIndex == maxNumChar-1) {
                            this.currentChar = keyString.substring(0,1);
                        }
                        else {
                            this.currentChar = keyString.substring(currentCharIndex+1,currentCharIndex+2);
                        }
                        // -2 ends the loop and marks that the pending character was found on this
                        // key, so nothing is committed.
                        currentCharIndex = -2;
                    }
                    else {
                        currentCharIndex = currentCharIndex -1;
                    }
                }
                if (currentCharIndex == -1) {
                    appendCharKeyPressed(this.currentChar);
                    this.currentChar = keyString.substring(0,1);
                }
            }
        }
        else {
            this.currentChar = "";
        }

        this.setNeedsDisplay();
    }

    /**
     * Draw the inputBox view in the given rect using the given graphics context
     * @param g - the graphics context to draw with
     * @param rect - the rectangle defining the area to draw in.
     */
    public void drawInRect(MelterelGraphics g, Rect rect) {
        try {
            Rect clip = g.getClipRect();

            g.setClipRect(rect);

            int caretXDisplacement = 0;
            int caretYDisplacement = 0;

            g.setFont(font);

            //The rect is always filled with backgroundcolor (if set)
            if (drawsBackground) {
                g.setColor(backgroundColor);
                g.setFont(font);
                g.graphics().fillRect(frame.x, frame.y, frame.width - 2, frame.height - 2);
            }

            //Special drawing for the highlighted state
            if (doDrawHighlight && highlight) {
                g.setFont(fontHighlighted);

                //Draw a dotted rectangle around the box when selected
                g.setStrokeStyle(Graphics.DOTTED );
                g.setColor(0xFF0000FF);
                g.graphics().drawRect(frame.x, frame.y, frame.width - 1, frame.height - 1);
                    g.setStrokeStyle(Graphics.SOLID );
                g.setColor(this.outlineColor);

                for (int i= this.outlineWidth ; i > 0 ; i--) {
                    g.graphics().drawRect (frame.x + i, frame.y + i, frame.width - 1 - (i + i), frame.height - 1 - (i + i));
                }
            }

            // This reduces to "disabled and not highlighted".
            if (!enabled && (enabled || !highlight)) { //draws the frame for the box
                g.setColor(0xFFFFFFFF); //changes color for drawing the frame
            }
            else {
                    g.setColor(this.outlineColor);
            }

            if (!highlight) {
                //When not selected, draw a static frame around the box.
                for (int i= this.outlineWidth ; i > 0 ; i--) {
                    g.graphics().drawRect (frame.x -1 + i, frame.y -1 + i, frame.width + 1 - (i + i), frame.height +1 - (i + i));
                }
            }

            g.setStrokeStyle(Graphics.SOLID );


            //Draw the text with outlines
            g.setColor(this.textColor);



            String lineString;

            /**
             * Pieces together the display string in the following order:
             *  text (before the caret), currentChar (the character being clicked on), textPartTwo (after the caret)
             */
            lineString = text.concat(upperCase ? currentChar.toUpperCase() : currentChar.toLowerCase()).concat(textPartTwo);
            int stringLength = lineString.length();

            // Masking happens after the string is composed, so wrapping and caret widths are
            // measured on the asterisks.
            if (this.hideCharacters) {
                StringBuffer lineStringBuffer = new StringBuffer();
                for (int i = 0; i < stringLength; i++) {
                    lineStringBuffer.append("*");
                }
                lineString = new String(lineStringBuffer);
            }
			int lastSpaceIndex;
			int currentLineStartIndex = 0;	//always start at index 0
			int currentLine = 1;	//will be used to calculate which row the selected line is at
			/**
			 * frame height rounded down to how many rows of text that will fit the inputbox
			 */
			int lastLine = frame.height/g.getFont().getHeight();
			/**
			 * rows measured from the first row in the box
			 */
			int caretLine = 1;	//will be used to calculate the row that the caret is on
			int i=0; //count variable
            int boxes = 0;
			lastLine = lastLine ==0 ? 1 : lastLine; //makes sure that lastLine has some value
			/**
			 * require one empty index at the end
			 */
			Vector lineIndeces = new Vector(); //the elements will all be of int[2], to store both start and end index of segments.
			lastSpaceIndex = 0; //used to store last space
			// The loop runs to stringLength inclusive so the width of the whole final segment is
			// also tested.
			for (i=0; i<stringLength+1; i++) {
				// Available width is the frame width minus the outline on both sides. The break
				// goes at the last space, or at i-1 when the segment has no space.
				if (g.getFont().substringWidth(lineString, currentLineStartIndex, i-currentLineStartIndex)>=frame.width - this.outlineWidth - this.outlineWidth) {
					if (lastSpaceIndex <= 0) {
						lastSpaceIndex = i-1; //no space found, breaks line instead
					}
					boxes = lastLine==0 ? 0 : currentLine/lastLine; //calculates which inputbox the current line is in,
			 		currentLine++;
					// A segment is [start, end). A space at end is left out, and the next line
					// starts after it; a break with no space starts the next line at end itself.
					lineIndeces.addElement(new int[]{currentLineStartIndex,lastSpaceIndex});//add the line segment
					currentLineStartIndex = lineString.charAt(lastSpaceIndex) == ' ' ? lastSpaceIndex+1 : lastSpaceIndex;
					// caretLine counts every break before the caret, giving the caret's 1-based
					// row.
					if (caretIndex > lastSpaceIndex) {
						caretLine++;
					}
					lastSpaceIndex = 0;						//reseting lastspace
				}else if (i<stringLength && lineString.charAt(i) == ' ') {
					lastSpaceIndex = i; //creates a spaceindex
				}
			}
			if (stringLength != 0) {
				lineIndeces.addElement(new int[]{currentLineStartIndex,stringLength});//add the last line string
			}
			else {
				lineIndeces.addElement(new int[]{0,0});//add the last line string
			}
            // Page holding the caret. With 3 rows per page and caretLine 5, this is (5-1)/3 = 1,
            // so rows 4 to 6 are drawn.
            int caretBox = lastLine==0 ? 0 : (caretLine-1)/lastLine; //calculates which inputbox the caret is in

            // A pending character at the end of the last row of a page is shown at the start of
            // the next row, so that page is shown instead.
            if (caretLine == (caretBox+1)*lastLine & !currentChar.equals("") & ((int[])lineIndeces.elementAt(caretLine-1))[1] == caretIndex) {
                caretBox++;
            }
			int j = 0;
			for (i = (caretBox)*lastLine+1; i<(caretBox+1)*lastLine+1; i++) {
				if (i-1<lineIndeces.size()) {
					g.graphics().drawString(
									lineString.substring(((int[])lineIndeces.elementAt(i-1))[0],((int[])lineIndeces.elementAt(i-1))[1]),
									frame.x + this.outlineWidth,
									frame.y + this.outlineWidth + (j*g.getFont().getHeight()),
									Graphics.TOP | Graphics.LEFT);
				}
				j++;
            }

            if (enabled) {
			//The caret is only drawn when the box is enabled.
                try {
                    // With no pending character the caret sits after caretIndex. A pending
                    // character inside a row moves it one past. A pending character at the end of
                    // a row puts the caret on the following row, after that single character.
                    if (currentChar.equals("")){
                        caretXDisplacement = g.getFont().stringWidth(lineString.substring(((int[])lineIndeces.elementAt(caretLine-1))[0], caretIndex));
                        caretYDisplacement = g.getFont().getHeight() * ((caretLine-1)%lastLine);
                    }
                    else if (((int[])lineIndeces.elementAt(caretLine-1))[1] != caretIndex){
                        caretXDisplacement = g.getFont().stringWidth(lineString.substring(((int[])lineIndeces.elementAt(caretLine-1))[0], caretIndex+1));
                        caretYDisplacement = g.getFont().getHeight() * ((caretLine-1)%lastLine);
                    }
                    else if (caretLine != caretBox*lastLine){
                        caretXDisplacement = g.getFont().stringWidth(lineString.substring(caretIndex, caretIndex+1));
                        caretYDisplacement = g.getFont().getHeight() * (((caretLine-1)%lastLine)+1);
                    }
                    else {
                        caretXDisplacement = g.getFont().stringWidth(lineString.substring(caretIndex, caretIndex+1));
                        caretYDisplacement = 0;
                    }
                }
                catch (Exception e) {
                    Log.exception(this, e);
                    caretXDisplacement = 0;
                    caretYDisplacement = 0;
                }

                // While a character is pending the caret is drawn even when caretVisible is false.
                if (currentChar != "" | caretVisible) //Draw the caret line
                {
                    g.graphics().drawLine (frame.x + caretXDisplacement+2, frame.y + caretYDisplacement, frame.x + caretXDisplacement+2, frame.y + caretYDisplacement + g.getFont().getHeight());
                }
            }

            // Three dots under the last row mean further pages follow. Three dots at the top left
            // mean earlier pages exist.
            if (caretBox < boxes) {
                g.graphics().fillRect(frame.x+frame.width - this.outlineWidth - this.outlineWidth, frame.y + g.getFont().getHeight() * lastLine +2 , 2, 2);
                g.graphics().fillRect(frame.x+frame.width - this.outlineWidth - this.outlineWidth -3, frame.y + g.getFont().getHeight() * lastLine +2 , 2, 2);
                g.graphics().fillRect(frame.x+frame.width - this.outlineWidth - this.outlineWidth -6, frame.y + g.getFont().getHeight() * lastLine +2 , 2, 2);
            }
            if (caretBox != 0) {
                g.graphics().fillRect(frame.x+this.outlineWidth, frame.y + g.getFont().getHeight(), 2, 2);
                g.graphics().fillRect(frame.x+this.outlineWidth+3, frame.y + g.getFont().getHeight(), 2, 2);
                g.graphics().fillRect(frame.x+this.outlineWidth+6, frame.y + g.getFont().getHeight(), 2, 2);
            }

            g.setClipRect(clip);
        }
        catch (Exception e) {
            Log.exception(this, e);
        }
    }

    /**
     *  when input box inactive for n seconds set letter and move correctly
     **/
    private synchronized void appendCharTimedOut(String character) {
        // The pending character is read here, under the lock, not from the caller's copy.
        if (!this.currentChar.equals(""))
        {
            if (this.upperCase) {
                this.text = this.text.concat(this.currentChar.toUpperCase());
            }
            else {
                this.text = this.text.concat(this.currentChar.toLowerCase());
            }
            this.currentChar = "";
            this.caretIndex++;
        }
    }

    /**
     *  When buttons are pressed set letter and move correctly
     **/
    private synchronized void appendCharKeyPressed(String character) {
        this.appendCharTimedOut(character);
    }

    /**
     * With a character pending, only that character is dropped. Otherwise the last character
     * before the caret is removed.
     */
    private void deleteChar() {
        if (this.currentChar == "") {
			if (this.text.length() > 0)
			{
            	this.text = this.text.substring(0, this.text.length() -1);
            	this.caretIndex--;
			}
        }
        else {
            this.currentChar = "";
        }
        this.setNeedsDisplay();
    }

    /**
     * The pending character is committed first so it counts before the caret moves. Example: text
     * "ab" with "c" pending becomes text "ab" and textPartTwo "c…", with the caret at 2.
     */
    private synchronized void moveCaretLeft() {
        if (this.caretIndex != 0 && !this.text.equals("")) {
            this.appendCharKeyPressed(this.currentChar);
            this.textPartTwo = this.text.substring(this.caretIndex-1).concat(this.textPartTwo);
            this.text = this.text.substring(0, this.caretIndex-1);
            this.caretIndex--;
            this.setNeedsDisplay();
        }
    }

    /**
     * Needs something after the caret. The pending character is committed, then the first
     * character after the caret moves into text.
     */
    private synchronized void moveCaretRight() {
        if (this.caretIndex != this.text.concat(upperCase ? currentChar.toUpperCase() : currentChar.toLowerCase()).concat(this.textPartTwo).length()
                && !this.textPartTwo.equals("")) {
            this.appendCharKeyPressed(this.currentChar);
            this.text = this.text.concat(this.textPartTwo.substring(0,1));
            this.textPartTwo = this.textPartTwo.substring(1);
            this.caretIndex++;
            this.setNeedsDisplay();
        }
    }

    public void setTextColor(int newColor) {
		this.textColor = newColor;
    }

    public void activateBox() {
        this.isActive = true;
		this.caretVisible = true;
		// Each call schedules a fresh task on the shared View.timer, with the first run and the
		// period both equal to the tick length in ms. A task left from an earlier call is cancelled.
		if (this.inputTimer != null) {
			this.inputTimer.cancel();
		}
		this.inputTimer = new InputTimerTask(this);
		View.timer.scheduleAtFixedRate(inputTimer, inputTimerTime, inputTimerTime);
    }
    public void deactivateBox() {
        this.isActive = false;
        // Commit before collapsing so the pending character is not lost. Collapsing puts the whole
        // text after the caret at index 0. getText must run before text is cleared.
        this.appendCharKeyPressed(this.currentChar);
            this.caretIndex = 0;
        this.caretVisible = false;
        this.textPartTwo = this.getText();
        this.text = "";
            if (this.inputTimer != null) {
                this.inputTimer.cancel();
            }
    }

	public boolean boxIsActive ()
	{
		return this.isActive;
	}

	public String getText () //returns the full text in the box
	{
		// Full contents, including the pending character in the current case.
		return text.concat(upperCase ? currentChar.toUpperCase() : currentChar.toLowerCase()).concat(textPartTwo);
	}

    /**
     * Runs on the timer thread once per tick. It commits the pending character when the countdown
     * has reached 0, then counts down.
     */
    private static class InputTimerTask extends TimerTask {
        private final InputBoxView inputBox;

        private InputTimerTask(InputBoxView inputBox) {
            this.inputBox = inputBox;
        }

        public void run() {
            try {
                if (this.inputBox.currentChar != "" && this.inputBox.timer == 0) {
                    this.inputBox.appendCharTimedOut(this.inputBox.currentChar);
                }
                if (this.inputBox.timer != 0)
                {
                    this.inputBox.timer--;
                }
            }
            catch (Exception e) {
                Log.exception(this, e);
            }
        }
    }

	/**
	 * Replaces only the part before the caret, and puts the caret after it. textPartTwo and the
	 * pending character are left as they are.
	 */
	public void setText (String newText)
	{
		this.text = newText;
		this.caretIndex = newText.length();
	}
}
