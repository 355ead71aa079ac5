import java.util.ArrayList;

// Stand-in of the game, not the game: the save that a world holds, with its custom roster and harem.
public class SaveData {
    public ArrayList<Chosen> customRoster = new ArrayList<>();
    public ArrayList<Forsaken> harem = new ArrayList<>();
}
