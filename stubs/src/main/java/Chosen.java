// Stand-in of the game, not the game: a chosen character, with the members the mod reads.
public class Chosen {
    public int globalID;
    public String mainName;
    public boolean customChosen;
    
    public Chosen(int globalID, String mainName, boolean customChosen) {
        this.globalID = globalID;
        this.mainName = mainName;
        this.customChosen = customChosen;
    }
}
