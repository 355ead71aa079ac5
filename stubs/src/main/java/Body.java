import javax.swing.JTextPane;

// Stand-in of the game, not the game: a character's body, which summarizes its owner.
public class Body {
    public Chosen chosenOwner;
    public Forsaken forsakenOwner;
    
    public void summarize(JTextPane t, WorldState w) {
        String owner = chosenOwner != null ? chosenOwner.mainName
            : forsakenOwner != null ? "Forsaken #" + forsakenOwner.forsakenID : "nobody";
        w.append(t, "\n\nBody of " + owner);
    }
}
