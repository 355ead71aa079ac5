import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;

@ModInfo(
    mod_name = "Age Mod Framework",
    mod_version = "0.0.1",
    mod_author = "jdoe",
    mod_description = "Adds date tracking, character ages, birthdays, and lifestage support for flavor text and scene filtering",
    mod_url = "",
    mod_license = "MIT"
)
public class AgeMod {
    
    // Store mod data per world (using HashMap as fallback if field doesn't exist in core)
    private static HashMap<WorldState, AgeModData> modDataMap = new HashMap<>();
    /**
     * Last day value seen per world by checkDayAdvancement. A world with no entry always passes
     * that method's day check once.
     */
    private static HashMap<WorldState, Integer> previousDays = new HashMap<>();
    
    private static Method originalIncrementDay = null;
    private static boolean hooksInstalled = false;
    
    /**
     * Needs Project.activeWorld. Without one, it logs an error and returns without creating data.
     */
    public static void init() {
        if (Project.activeWorld == null) {
            System.err.println("[AgeMod] No active world found!");
            return;
        }
        
        // Initialize mod data - call non-static method from static context
        AgeMod mod = new AgeMod();
        mod.runInit();
    }
    
    /**
     * Order matters: the data must exist before initializeExistingCharacters, which looks it up
     * through getModData. Any exception is logged and swallowed, so the enabled message is
     * appended only when every step succeeded.
     */
    private void runInit() {
        try {
            // Initialize mod data for current world
            initializeModData();
            
            hooksInstalled = true;
            
            // Initialize ages for existing characters
            initializeExistingCharacters();
            
            // Log mod enabled
            Project.activeWorld.append(Project.textPane, "\n\n" + Project.activeWorld.getSeparator() + "\n[Age Mod Framework] Enabled - Date and age tracking active");
            
        } catch (Exception e) {
            System.err.println("[AgeMod] Error during initialization: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Lookup order is the map, then the reflective ageModData field on WorldState, then new data.
     * Only Project.activeWorld is handled. Only a missing field is tolerated; other reflection
     * errors, such as a wrong field type, propagate to the caller.
     */
    void initializeModData() throws Exception {
        WorldState targetWorld = Project.activeWorld;
        
        if (targetWorld == null) {
            return;
        }
        
        // Check the HashMap cache first
        AgeModData data = modDataMap.get(targetWorld);
        
        // Try to use field if it exists (check if it's already loaded)
        try {
            // A non-null field value takes precedence over the cached map entry and replaces it.
            Field dataField = WorldState.class.getDeclaredField("ageModData");
            dataField.setAccessible(true);
            AgeModData loadedData = (AgeModData) dataField.get(targetWorld);
            if (loadedData != null) {
                data = loadedData;
                modDataMap.put(targetWorld, data);
            }
        } catch (NoSuchFieldException e) {
            // Field doesn't exist, continue with HashMap
        }
        
        if (data == null) {
            // Create new mod data
            data = new AgeModData();
            // getInstance carries the current clock time, and set changes only year, month and
            // day. The stored start date therefore keeps the time of day at which it was created.
            Calendar defaultStart = Calendar.getInstance();
            defaultStart.set(2050, Calendar.JANUARY, 1);
            data.gameStartDate = defaultStart;
            
            // The start day is 1 even when the world is already past day 1. A world first seen on
            // day 10 gets a current game date of 10 January 2050, not 1 January.
            data.gameStartDay = 1;
            
            modDataMap.put(targetWorld, data);
            
            // Try to set field if it exists
            try {
                // When the field exists, the same object is held both on the world and in the map.
                Field dataField = WorldState.class.getDeclaredField("ageModData");
                dataField.setAccessible(true);
                dataField.set(targetWorld, data);
            } catch (NoSuchFieldException e) {
                // Field doesn't exist, that's okay - we're using HashMap
            }
        }
        
        // Store previous day for detection
        previousDays.put(targetWorld, targetWorld.day);
    }
    
    private void installHooks() throws Exception {
        // Hook incrementDay
        hookIncrementDay();
        
        // Hook body.summarize
        hookBodySummarize();
        
        // Hook takenVariables
        hookTakenVariables();
    }
    
    private void hookIncrementDay() throws Exception {
        // Store original method reference
        originalIncrementDay = WorldState.class.getDeclaredMethod("incrementDay");
    }
    
    private void hookBodySummarize() {
    }
    
    private void hookTakenVariables() {
        // Variable dates are tracked in AgeModData.takenVariableDates
    }
    
    /**
     * Collects cast, customRoster and harem entries, skipping nulls, and gives a birthday to each
     * identifier that has none yet. Unlike displayAgeInfo, customChosen characters are not
     * exempted here.
     */
    private void initializeExistingCharacters() {
        
        if (Project.activeWorld == null) {
            return;
        }
        
        WorldState world = Project.activeWorld;
        AgeModData data = getModData(world);
        
        if (data == null) {
            return;
        }
        
        // Unseeded, so ages assigned here differ from run to run. displayAgeInfo seeds by
        // identifier instead.
        Random rand = new Random();
        
        // Get current game date - try multiple methods
        Calendar currentDate = data.getCurrentGameDate(world);
        if (currentDate == null) {
            // Fallback: use game start date or current date
            if (data.gameStartDate != null) {
                currentDate = (Calendar) data.gameStartDate.clone();
            } else {
                currentDate = Calendar.getInstance();
            }
        }
        
        // Get all active characters
        
        ArrayList<Object> allCharacters = new ArrayList<>();
        
        // From cast array
        if (world.cast != null) {
            for (Chosen c : world.cast) {
                if (c != null) {
                    allCharacters.add(c);
                }
            }
        }
        
        // From customRoster
        if (world.save != null && world.save.customRoster != null) {
            for (Chosen c : world.save.customRoster) {
                if (c != null) {
                    allCharacters.add(c);
                }
            }
        }
        
        // From harem (forsaken characters)
        if (world.save != null && world.save.harem != null) {
            for (Forsaken f : world.save.harem) {
                if (f != null) {
                    allCharacters.add(f);
                }
            }
        }
        
        // Generate ages for all characters
        for (Object character : allCharacters) {
            String charId = AgeModUtils.getCharacterIdentifier(character);
            // A character listed in more than one collection gets a birthday only once, because
            // the first stored birthday is kept. Characters with a null identifier are skipped.
            if (charId != null && !data.characterBirthdays.containsKey(charId)) {
                Calendar birthday = AgeModUtils.generateRandomBirthday(currentDate, data.minAge, data.maxAge, rand);
                if (birthday != null) {
                    data.initializeForCharacter(charId, birthday);
                }
            }
        }
    }
    
    private void addSettingsButton() {
    }
    
    /**
     * initializeModData always targets Project.activeWorld. If w is another world, the second
     * lookup can still return null, and then no button is added.
     */
    public static void addSettingsButtonToOptionsMenu(JTextPane t, JPanel p, JFrame f, WorldState w) {
        // Initialize mod data if not already done
        AgeModData data = getModData(w);
        if (data == null) {
            try {
                AgeMod mod = new AgeMod();
                mod.initializeModData();
                data = getModData(w);
            } catch (Exception e) {
                System.err.println("[AgeMod] Failed to initialize mod data in OptionsMenu: " + e.getMessage());
                return;
            }
        }
        
        if (data == null) {
            return;
        }
        
        // Create button to open settings UI
        JButton settingsButton = new JButton("Age Mod Settings");
        ActionListener settingsAction = new AgeModSettingsActionListener(t, p, f, w, data);
        settingsButton.addActionListener(settingsAction);
        
        p.add(settingsButton);
    }
    
    private static class AgeModSettingsActionListener implements ActionListener {
        private final JTextPane t;
        private final JPanel p;
        private final JFrame f;
        private final WorldState w;
        private final AgeModData data;
        
        public AgeModSettingsActionListener(JTextPane t, JPanel p, JFrame f, WorldState w, AgeModData data) {
            this.t = t;
            this.p = p;
            this.f = f;
            this.w = w;
            this.data = data;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            AgeModSettings.showSettings(t, p, f, w, data);
        }
    }
    
    
    /**
     * Processes each distinct day value once per world. The first call for a world always
     * proceeds. A world with no data leaves previousDays untouched.
     */
    public static void checkDayAdvancement(WorldState world) {
        
        if (world == null) {
            return;
        }
        
        AgeModData data = getModData(world);
        if (data == null) {
            return;
        }
        
        // Check if day has advanced
        Integer previousDay = previousDays.get(world);
        // previousDay is unboxed against the int day, so values are compared, not references.
        if (previousDay != null && world.day == previousDay) {
            // Day hasn't changed - no need to check events
            return;
        }
        
        // Update previous day BEFORE processing to avoid repeated processing
        previousDays.put(world, world.day);
        
        Calendar currentDate = data.getCurrentGameDate(world);
        if (currentDate == null) {
            return;
        }
        
        // Birthday tracking - no message is shown
        for (String charId : data.characterBirthdays.keySet()) {
            Calendar birthday = data.characterBirthdays.get(charId);
            if (birthday != null) {
                // Month and day comparison only, so a 29 February birthday matches only in leap
                // years.
                if (currentDate.get(Calendar.MONTH) == birthday.get(Calendar.MONTH) &&
                    currentDate.get(Calendar.DAY_OF_MONTH) == birthday.get(Calendar.DAY_OF_MONTH)) {
                    // Birthday detected - no action taken
                }
            }
        }
    }
    
    /**
     * Prints age, birthday and an optional visual age for the body's owner. A chosen owner is
     * preferred over a forsaken one. Nothing is appended when no age can be found.
     */
    public static void displayAgeInfo(Body body, JTextPane t, WorldState w) {
        if (body == null || w == null) {
            return;
        }
        
        AgeModData data = getModData(w);
        if (data == null) {
            // Initialize if not already done
            try {
                AgeMod mod = new AgeMod();
                mod.initializeModData();
                data = getModData(w);
            } catch (Exception e) {
                System.err.println("[AgeMod] Failed to initialize mod data in displayAgeInfo: " + e.getMessage());
                return;
            }
        }
        
        if (data == null) {
            return;
        }
        
        // Find character who owns this body
        Object character = null;
        if (body.chosenOwner != null) {
            character = body.chosenOwner;
        } else if (body.forsakenOwner != null) {
            character = body.forsakenOwner;
        }
        
        if (character == null) {
            return;
        }
        
        // Get character identifier
        String charId = AgeModUtils.getCharacterIdentifier(character);
        if (charId == null) {
            return;
        }
        
        // Check if character has birthday - if not and it's appropriate, generate one
        Calendar birthday = data.characterBirthdays.get(charId);
        
        // Additional check for Chosen characters: also check by name-based identifier if globalID == 0
        if (birthday == null && character instanceof Chosen) {
            Chosen c = (Chosen) character;
            // A Chosen with globalID 0 may have its birthday stored under "C_NAME_" plus mainName,
            // as the birthday editor saves it. A hit there is copied to the regular identifier.
            // The copy is a direct put, so no visual-age entry is created; getVisualAge still
            // reports -1.
            if (c.globalID == 0 && c.mainName != null) {
                // Try name-based identifier
                String nameBasedId = "C_NAME_" + c.mainName;
                birthday = data.characterBirthdays.get(nameBasedId);
                if (birthday != null) {
                    // Found birthday with name-based ID, copy it to the regular identifier
                    data.characterBirthdays.put(charId, birthday);
                }
            }
        }
        
        if (birthday == null) {
            // Custom Chosen characters don't get a generated birthday
            boolean isExempt = false;
            if (character instanceof Chosen) {
                Chosen c = (Chosen) character;
                // A customChosen character without a stored birthday gets none generated, so
                // nothing is displayed for it.
                isExempt = c.customChosen;
            }
            
            // Generate age for this character (if not exempt) and save it immediately
            if (!isExempt) {
                try {
                    Calendar referenceDate = data.getCurrentGameDate(w);
                    if (referenceDate == null) {
                        // Fallback: use game start date from data or current date
                        if (data.gameStartDate != null) {
                            referenceDate = (Calendar) data.gameStartDate.clone();
                        } else {
                            referenceDate = Calendar.getInstance();
                        }
                    }
                    if (referenceDate != null) {
                        Random rand = new Random();
                        // Use character identifier as seed for consistent age generation
                        if (charId != null) {
                            // The same identifier and the same current game date always give the
                            // same birthday. Because the reference date is the current game date,
                            // a first view on a later day yields a later birthday.
                            rand.setSeed(charId.hashCode());
                        }
                        
                        // Assign random age between minAge and maxAge
                        Calendar generatedBirthday = AgeModUtils.generateRandomBirthday(referenceDate, data.minAge, data.maxAge, rand);
                        if (generatedBirthday != null) {
                            // Save the birthday immediately to persist it
                            data.initializeForCharacter(charId, generatedBirthday);
                            birthday = generatedBirthday;
                        }
                    }
                } catch (Exception e) {
                    System.err.println("[AgeMod] Failed to generate character birthday: " + e.getMessage());
                }
            }
            
            // Still no birthday? Skip display
            if (birthday == null) {
                return;
            }
        }
        
        // Calculate age
        Calendar currentDate = data.getCurrentGameDate(w);
        if (currentDate == null) {
            return;
        }
        
        int age = data.getCharacterAge(charId, currentDate);
        // -1 means no stored birthday; the local birthday is then used directly.
        if (age < 0) {
            // Fallback to calculating directly
            age = AgeModUtils.calculateAge(birthday, currentDate);
        }
        
        // Get visual age if set
        int visualAge = data.getVisualAge(charId);
        
        if (age >= 0) {
            w.append(t, "\n");
            w.underlineAppend(t, "Age Information");
            w.append(t, "\nAge: " + age + " years");
            w.append(t, "\nBirthday: " + AgeModUtils.formatDate(birthday));
            
            // Shown only when an override is set (>= 0) and it differs from the real age.
            if (visualAge >= 0 && visualAge != age) {
                w.append(t, "\nVisual Age: " + visualAge + " years");
            }
        }
    }
    
    /**
     * Always uses the active world. A later call with the same name and value overwrites the
     * stored date.
     */
    public static void recordTakenVariable(String varName, String varValue) {
        // New taken variable event - use current game date
        
        if (Project.activeWorld == null) {
            return;
        }
        
        AgeModData data = getModData(Project.activeWorld);
        if (data == null) {
            return;
        }
        
        Calendar currentDate = data.getCurrentGameDate(Project.activeWorld);
        if (currentDate != null) {
            data.recordTakenVariableChange(varName, varValue, currentDate);
        }
    }
    
    /**
     * Get mod data for a world - public accessor for other mods
     */
    public static AgeModData getModData(WorldState world) {
        // Never creates data: it returns the cached entry or a non-null field value (which is then
        // cached), else null. Any reflection failure yields null.
        if (world == null) {
            return null;
        }
        
        // Try HashMap first (cache)
        AgeModData data = modDataMap.get(world);
        if (data != null) {
            return data;
        }
        
        // Try to use field if it exists
        try {
            Field dataField = WorldState.class.getDeclaredField("ageModData");
            dataField.setAccessible(true);
            data = (AgeModData) dataField.get(world);
            if (data != null) {
                modDataMap.put(world, data);
                return data;
            }
        } catch (NoSuchFieldException e) {
            // Field doesn't exist, data should be in HashMap
        } catch (Exception e) {
            // Error accessing field, return null
        }
        
        return null;
    }
    
    /**
     * Get mod data for current active world - convenience method for other mods
     */
    public static AgeModData getModData() {
        if (Project.activeWorld != null) {
            return getModData(Project.activeWorld);
        }
        return null;
    }

}
