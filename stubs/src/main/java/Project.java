import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

// Stand-in of the game, not the game: its start, its window and the menus that the agent hooks.
// Each menu lays its own buttons into the panel afresh.
public class Project {
    public static WorldState activeWorld;
    public static JTextPane textPane;
    
    // Arguments: the mod classes to load, each marked with @ModInfo and having a static init().
    public static void main(String[] args) throws Exception {
        WorldState w = new WorldState();
        w.cast = new Chosen[] {new Chosen(0, "Ada", false), new Chosen(1, "Bea", false), new Chosen(2, "Cyd", true)};
        w.save.customRoster.add(new Chosen(3, "Dot", true));
        w.save.harem.add(new Forsaken(1));
        activeWorld = w;
        textPane = new JTextPane();
        textPane.setEditable(false);
        
        JFrame f = new JFrame("Game");
        JPanel p = new JPanel();
        f.add(new JScrollPane(textPane), BorderLayout.CENTER);
        f.add(p, BorderLayout.SOUTH);
        f.setSize(900, 600);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        MainMenu(textPane, p, f, w);
        f.setVisible(true);
        
        for (String name : args) {
            Class<?> mod = Class.forName(name);
            ModInfo info = mod.getAnnotation(ModInfo.class);
            if (info == null) {
                System.err.println("Not a mod: " + name);
                continue;
            }
            w.append(textPane, "Loading mod " + info.mod_name() + " " + info.mod_version() + " by " + info.mod_author());
            mod.getMethod("init").invoke(null);
        }
    }
    
    public static void MainMenu(JTextPane t, JPanel p, JFrame f, WorldState w) {
        p.removeAll();
        button(p, "Next Day", e -> {
            w.incrementDay();
            w.append(t, "\n\nA day passes.");
        });
        button(p, "Options", e -> OptionsMenu(t, p, f, w, false));
        button(p, "Shop", e -> Shop(t, p, f, w));
        for (Chosen c : w.cast) {
            button(p, "Edit " + c.mainName, e -> SingleCustom(t, p, f, w, c, new int[0]));
        }
        for (Chosen c : w.save.customRoster) {
            button(p, "Edit " + c.mainName, e -> SingleCustom(t, p, f, w, c, new int[0]));
        }
        button(p, "Harem", e -> {
            for (Forsaken s : w.save.harem) {
                Body b = new Body();
                b.forsakenOwner = s;
                b.summarize(t, w);
            }
        });
        p.revalidate();
        p.repaint();
    }
    
    public static void OptionsMenu(JTextPane t, JPanel p, JFrame f, WorldState w, Boolean fromMenu) {
        p.removeAll();
        w.append(t, "\n\nOptions");
        button(p, "Back", e -> MainMenu(t, p, f, w));
        p.revalidate();
        p.repaint();
    }
    
    public static void SingleCustom(JTextPane t, JPanel p, JFrame f, WorldState w, Chosen c, int[] page) {
        p.removeAll();
        w.append(t, "\n\nEditing " + c.mainName);
        button(p, "Body", e -> {
            Body b = new Body();
            b.chosenOwner = c;
            b.summarize(t, w);
        });
        button(p, "Back", e -> MainMenu(t, p, f, w));
        p.revalidate();
        p.repaint();
    }
    
    public static void Shop(JTextPane t, JPanel p, JFrame f, WorldState w) {
        p.removeAll();
        w.append(t, "\n\n");
        w.append(t, "Day " + w.getDay());
        w.append(t, "\nThe shop has nothing for sale today.");
        button(p, "Back", e -> MainMenu(t, p, f, w));
        p.revalidate();
        p.repaint();
    }
    
    private static void button(JPanel p, String text, ActionListener action) {
        JButton b = new JButton(text);
        b.addActionListener(action);
        p.add(b);
    }
}
