import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

/**
 * Runs under -javaagent with the agent jar: starts the game's stand-in with the mod, as its users
 * do, and clicks through the hooked menus.
 */
public class AgeModAgentIT {
    
    @Test
    void hooksReachTheMod() throws Exception {
        // main shows the frame, then loads AgeMod by name and calls its init through reflection
        // once it finds @ModInfo.
        Project.main(new String[] {"AgeMod"});
        Frame game = null;
        for (Frame frame : Frame.getFrames()) {
            if ("Game".equals(frame.getTitle())) {
                game = frame;
            }
        }
        assertTrue(Project.textPane.getText().contains("[Age Mod Framework] Enabled"));
        
        click(game, "Options");
        // Project's options menu adds only Back, so this button can only come from the hooked
        // menu.
        assertTrue(has(game, "Age Mod Settings"));
        click(game, "Back");
        
        click(game, "Edit Ada");
        assertTrue(has(game, "Birthday: "));
        click(game, "Body");
        // "Age Information" is expected after the body summary only through the hook, since the
        // stub's Body prints just "Body of".
        assertTrue(Project.textPane.getText().contains("Age Information"));
        click(game, "Back");
        
        click(game, "Shop");
        // The stub shop writes only "Day 1", so the date in brackets must be added by the mod.
        assertTrue(Project.textPane.getText().contains("Day 1 (2050-01-01)"));
        click(game, "Back");
        click(game, "Next Day");
        click(game, "Shop");
        assertTrue(Project.textPane.getText().contains("Day 2 (2050-01-02)"));
    }
    
    private static AbstractButton find(Component root, String textStart) {
        // Depth-first search that returns the first button whose text starts with the prefix, or
        // null if none does.
        if (root instanceof AbstractButton && ((AbstractButton) root).getText().startsWith(textStart)) {
            return (AbstractButton) root;
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                AbstractButton found = find(child, textStart);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    
    private static boolean has(Component root, String textStart) {
        return find(root, textStart) != null;
    }
    
    private static void click(Component root, String textStart) {
        find(root, textStart).doClick();
    }
}
