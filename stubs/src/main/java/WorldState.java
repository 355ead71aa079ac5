import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

// Stand-in of the game, not the game: the world's day, its characters, its save and the text it
// writes into the game's text pane.
public class WorldState {
    public int day = 1;
    public Chosen[] cast;
    public SaveData save = new SaveData();
    
    public int getDay() {
        return day;
    }
    
    public void incrementDay() {
        day++;
    }
    
    public void append(JTextPane t, String s) {
        insert(t, s, new SimpleAttributeSet());
    }
    
    public void underlineAppend(JTextPane t, String s) {
        SimpleAttributeSet underline = new SimpleAttributeSet();
        StyleConstants.setUnderline(underline, true);
        insert(t, s, underline);
    }
    
    public String getSeparator() {
        return "----------------------------------------";
    }
    
    private void insert(JTextPane t, String s, SimpleAttributeSet style) {
        StyledDocument doc = t.getStyledDocument();
        try {
            doc.insertString(doc.getLength(), s, style);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }
}
