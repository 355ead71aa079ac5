import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The mod's jobs through its own entry points, on the game's stand-in as the game calls them.
 */
public class AgeModTest {
    
    private WorldState world;
    private JTextPane text;
    
    @BeforeEach
    void startWorld() {
        world = new WorldState();
        world.cast = new Chosen[] {new Chosen(0, "Ada", false), null, new Chosen(2, "Cyd", true)};
        world.save.customRoster.add(new Chosen(3, "Dot", true));
        world.save.harem.add(new Forsaken(1));
        text = new JTextPane();
        // Both statics are set before AgeMod.init, and the enabled message is later expected in
        // this same pane.
        Project.activeWorld = world;
        Project.textPane = text;
        AgeMod.init();
    }
    
    @AfterEach
    void closeWindows() {
        // Disposed windows stop showing, so the window lookup by title cannot match a frame left
        // over from an earlier test.
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }
    
    @Test
    void initGivesEveryCharacterABirthdayInRange() {
        AgeModData data = AgeMod.getModData(world);
        // The expected keys are C plus globalID for the cast and custom roster, and F plus
        // forsakenID for the harem; the null cast slot at index 1 must yield no key.
        assertEquals(Set.of("C0", "C2", "C3", "F1"), data.characterBirthdays.keySet());
        for (String charId : data.characterBirthdays.keySet()) {
            // On day 1 the game date is 2050-01-01, as the taken-variable and settings tests show.
            int age = data.getCharacterAge(charId, data.getCurrentGameDate(world));
            assertTrue(age >= data.minAge && age <= data.maxAge, charId + " is " + age);
        }
        assertTrue(text.getText().contains("[Age Mod Framework] Enabled"));
    }
    
    @Test
    void displayAgeInfoShowsAgeBirthdayAndVisualAge() {
        AgeModData data = AgeMod.getModData(world);
        // Born 2030-06-15 and seen on 2050-01-01, 2050 - 2030 = 20, less one because June has not
        // come yet, giving the expected 19.
        data.characterBirthdays.put("C0", date(2030, 6, 15));
        data.setVisualAge("C0", 12);
        Body body = new Body();
        body.chosenOwner = world.cast[0];
        AgeMod.displayAgeInfo(body, text, world);
        String shown = text.getText();
        assertTrue(shown.contains("Age Information"));
        assertTrue(shown.contains("Age: 19 years"));
        assertTrue(shown.contains("Birthday: 2030-06-15"));
        assertTrue(shown.contains("Visual Age: 12 years"));
        
        // A custom chosen that the world never gave a birthday gets none, and nothing is shown.
        body.chosenOwner = new Chosen(9, "Eve", true);
        AgeMod.displayAgeInfo(body, text, world);
        // Comparing the whole text checks that the second call appended nothing at all.
        assertEquals(shown, text.getText());
        assertNull(data.characterBirthdays.get("C9"));
    }
    
    @Test
    void settingsWindowSavesStartDateAndAgeRange() {
        JPanel panel = new JPanel();
        AgeMod.addSettingsButtonToOptionsMenu(text, panel, null, world);
        click(panel, "Age Mod Settings");
        Window settings = window("Age Mod Settings");
        // Indices follow find's depth-first order: start year, month, day, then minimum and
        // maximum age.
        List<JSpinner> spinners = find(settings, JSpinner.class);
        spinners.get(0).setValue(2060);
        // Months are given 1-based here, so 6 shows as 06 in the saved date.
        spinners.get(1).setValue(6);
        spinners.get(2).setValue(15);
        spinners.get(3).setValue(20);
        spinners.get(4).setValue(30);
        click(settings, "Save");
        AgeModData data = AgeMod.getModData(world);
        assertEquals("2060-06-15", AgeModUtils.formatDate(data.gameStartDate));
        assertEquals(20, data.minAge);
        assertEquals(30, data.maxAge);
        assertTrue(text.getText().contains("Age Mod settings saved!"));
    }
    
    @Test
    void settingsSaveRefusesADayPastTheMonth() throws Exception {
        AgeModSettings.showSettings(text, new JPanel(), null, world, AgeMod.getModData(world));
        Window settings = window("Age Mod Settings");
        List<JSpinner> spinners = find(settings, JSpinner.class);
        // 30 February does not exist, so saving must fail; the start date stays at its 2050-01-01
        // default and the window is left open.
        spinners.get(1).setValue(2);
        spinners.get(2).setValue(30);
        clickAndCloseDialog(settings, "Save");
        assertEquals("2050-01-01", AgeModUtils.formatDate(AgeMod.getModData(world).gameStartDate));
        assertTrue(settings.isDisplayable());
    }
    
    @Test
    void birthdayEditorSavesBirthday() {
        Window editor = openBirthdayEditor(world.cast[0]);
        List<JSpinner> spinners = find(editor, JSpinner.class);
        spinners.get(0).setValue(2030);
        spinners.get(1).setValue(5);
        spinners.get(2).setValue(20);
        click(editor, "Save");
        AgeModData data = AgeMod.getModData(world);
        assertEquals("2030-05-20", AgeModUtils.formatDate(data.characterBirthdays.get("C0")));
        // The expected result is that one save writes the birthday under both the id key and the
        // name key.
        assertEquals("2030-05-20", AgeModUtils.formatDate(data.characterBirthdays.get("C_NAME_Ada")));
        assertTrue(text.getText().contains("Birthday set: 2030-05-20"));
        // Save reopens the game's editor, which lays its panel afresh.
        assertTrue(text.getText().contains("Editing Ada"));
    }
    
    @Test
    void birthdayEditorRefusesABirthdayAfterTheStartDate() throws Exception {
        AgeModData data = AgeMod.getModData(world);
        Calendar before = data.characterBirthdays.get("C2");
        Window editor = openBirthdayEditor(world.cast[2]);
        List<JSpinner> spinners = find(editor, JSpinner.class);
        // March 2050 lies after the 2050-01-01 start; the day spinner keeps whatever value it
        // opened with.
        spinners.get(0).setValue(2050);
        spinners.get(1).setValue(3);
        clickAndCloseDialog(editor, "Save");
        // The stored Calendar must stay equal to the one read before the editor opened.
        assertEquals(before, data.characterBirthdays.get("C2"));
        assertFalse(text.getText().contains("Birthday set:"));
    }
    
    @Test
    void takenVariableDateFollowsTheGameDay() {
        // The record call takes no world, so the expected 2050-01-02 can only come from the day
        // advanced here.
        world.incrementDay();
        AgeMod.recordTakenVariable("taken", "yes");
        assertEquals("2050-01-02", AgeModUtils.formatDate(AgeMod.getModData().getTakenVariableDate("taken", "yes")));
        // Dates are kept per name and value pair, and a value never recorded gives null.
        assertNull(AgeMod.getModData().getTakenVariableDate("taken", "no"));
    }
    
    @Test
    void lifestageFollowsTheAge() {
        AgeModData data = AgeMod.getModData(world);
        Calendar today = data.getCurrentGameDate(world);
        // With today at 2050-01-01, a birth on 2030-01-02 is one day short of 20, so the age is 19
        // and the lifestage TEEN.
        data.characterBirthdays.put("C0", date(2030, 1, 2));
        assertEquals(Lifestage.TEEN, data.getLifestage("C0", today));
        data.characterBirthdays.put("C0", date(2030, 1, 1));
        assertEquals(Lifestage.YOUNG_ADULT, data.getLifestage("C0", today));
        assertNull(data.getLifestage("C99", today));
        // These pin the bounds: YOUNG up to 12, TEEN from 13, YOUNG_ADULT up to 30, ADULT from 31.
        assertEquals(Lifestage.YOUNG, Lifestage.fromAge(12));
        assertEquals(Lifestage.TEEN, Lifestage.fromAge(13));
        assertEquals(Lifestage.YOUNG_ADULT, Lifestage.fromAge(30));
        assertEquals(Lifestage.ADULT, Lifestage.fromAge(31));
    }
    
    @Test
    void characterAgeCountsMonthAndDayAcrossLeapYears() {
        AgeModData data = new AgeModData();
        data.characterBirthdays.put("C1", date(2032, 3, 1));
        assertEquals(18, data.getCharacterAge("C1", date(2050, 3, 1)));
        // One day before the 18th birthday the age is still 17.
        assertEquals(17, data.getCharacterAge("C1", date(2050, 2, 28)));
        data.characterBirthdays.put("C2", date(2031, 3, 1));
        // In leap 2052, 29 February is day 60, as was 1 March in 2031, so comparing day of year
        // would count the birthday as reached and give 21; comparing month then day gives 20.
        assertEquals(20, data.getCharacterAge("C2", date(2052, 2, 29)));
    }
    
    @Test
    void randomBirthdayGivesAnAgeWithinTheRange() {
        Calendar start = date(2050, 1, 1);
        // A fixed seed makes the 1000 draws repeat on every run.
        Random rand = new Random(7);
        for (int i = 0; i < 1000; i++) {
            int age = AgeModUtils.calculateAge(AgeModUtils.generateRandomBirthday(start, 18, 35, rand), start);
            assertTrue(age >= 18 && age <= 35, "age " + age);
        }
        // A minimum above the maximum is expected to give null rather than a date.
        assertNull(AgeModUtils.generateRandomBirthday(start, 30, 20, rand));
    }
    
    private static Calendar date(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        // clear() zeroes the time fields, so two dates built here compare equal and ages do not
        // depend on the clock.
        date.clear();
        // Calendar months are 0-based, so the 1-based month is shifted down by one.
        date.set(year, month - 1, day);
        return date;
    }
    
    // The birthday button that the game's editor gets, clicked open.
    private Window openBirthdayEditor(Chosen c) {
        JPanel panel = new JPanel();
        AgeModChosenEditor.addBirthdayButton(text, panel, null, world, c);
        // Matches by prefix because the button text goes on after "Birthday: ".
        click(panel, "Birthday: ");
        return window("Set Birthday for " + c.mainName);
    }
    
    private static Window window(String title) {
        // Only Frames are searched, so the windows looked up here are expected to be frames, and
        // isShowing skips disposed ones.
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && title.equals(frame.getTitle())) {
                return frame;
            }
        }
        throw new AssertionError("no window " + title);
    }
    
    /**
     * Pre-order, depth-first walk; the spinner indices the tests use depend on this order.
     */
    private static <T extends Component> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }
    
    private static AbstractButton button(Container root, String textStart) {
        // Returns the first match in walk order, so an earlier button with the same prefix would
        // win.
        for (AbstractButton b : find(root, AbstractButton.class)) {
            if (b.getText().startsWith(textStart)) {
                return b;
            }
        }
        throw new AssertionError("no button " + textStart);
    }
    
    private static void click(Container root, String textStart) {
        button(root, textStart).doClick();
    }
    
    // The error dialog is modal and blocks the thread that opens it, so the click runs on its own
    // thread and the dialog is closed from here.
    private static void clickAndCloseDialog(Container root, String textStart) throws InterruptedException {
        AbstractButton b = button(root, textStart);
        Thread clicker = new Thread(b::doClick);
        clicker.start();
        long end = System.currentTimeMillis() + 10000;
        JDialog dialog = null;
        // Polls every 50 ms for up to 10 seconds; if several JDialogs are showing, the last one
        // listed is taken.
        while (dialog == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    dialog = (JDialog) window;
                }
            }
        }
        assertNotNull(dialog, "no error dialog");
        // Disposing the dialog releases the modal wait, so the clicker thread can finish and the
        // join below can succeed.
        dialog.dispose();
        clicker.join(10000);
        assertFalse(clicker.isAlive());
    }
}
