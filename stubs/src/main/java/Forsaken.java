// Stand-in of the game, not the game: a forsaken character, with the member the mod reads.
public class Forsaken {
    public int forsakenID;
    
    public Forsaken(int forsakenID) {
        this.forsakenID = forsakenID;
    }
}
