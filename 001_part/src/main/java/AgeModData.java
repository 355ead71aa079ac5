import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Every field is a Calendar, HashMap, String, Integer or primitive, so the whole object can be
 * serialized.
 */
public class AgeModData implements Serializable {
    private static final long serialVersionUID = 1L;
    
    // Store game start date as Calendar
    public Calendar gameStartDate = null;
    public int gameStartDay = 1; // Day when game started
    
    public HashMap<String, Calendar> characterBirthdays = new HashMap<>(); // Key: character identifier
    public HashMap<String, Integer> characterVisualAges = new HashMap<>(); // Visual age override (-1 = use actual age)
    public HashMap<String, Calendar> takenVariableDates = new HashMap<>(); // Track when taken variables changed (key: varName + "_" + varValue)
    
    public int minAge = 18;
    public int maxAge = 35;
    
    /**
     * The first birthday stored for an identifier wins. Replacing it needs a direct put into
     * characterBirthdays.
     */
    public void initializeForCharacter(String charId, Calendar birthday) {
        if (!characterBirthdays.containsKey(charId)) {
            characterBirthdays.put(charId, birthday);
            characterVisualAges.put(charId, -1); // -1 means use actual age
        }
    }
    
    public int getCharacterAge(String charId, Calendar currentDate) {
        Calendar birthday = characterBirthdays.get(charId);
        if (birthday == null || currentDate == null) {
            return -1;
        }
        
        return AgeModUtils.calculateAge(birthday, currentDate);
    }
    
    public Lifestage getLifestage(String charId, Calendar currentDate) {
        int age = getCharacterAge(charId, currentDate);
        if (age < 0) {
            return null;
        }
        return Lifestage.fromAge(age);
    }
    
    public void setVisualAge(String charId, int age) {
        characterVisualAges.put(charId, age);
    }
    
    public int getVisualAge(String charId) {
        Integer visualAge = characterVisualAges.get(charId);
        return visualAge != null ? visualAge : -1;
    }
    
    // Track when a taken variable was set
    public void recordTakenVariableChange(String varName, String varValue, Calendar gameDate) {
        // Plain concatenation, so "a_b" with "c" and "a" with "b_c" share one key.
        String key = varName + "_" + varValue;
        takenVariableDates.put(key, gameDate);
    }
    
    // Get date when a taken variable was set
    public Calendar getTakenVariableDate(String varName, String varValue) {
        String key = varName + "_" + varValue;
        return takenVariableDates.get(key);
    }
    
    /**
     * Get current game date based on gameStartDate and the world's current day
     * Each day = 1 game day, so we add (currentDay - startDay) days to gameStartDate
     */
    public Calendar getCurrentGameDate(WorldState world) {
        if (gameStartDate == null) {
            return null; // Not initialized yet
        }
        
        // Clone the start date
        Calendar currentDate = (Calendar) gameStartDate.clone();
        
        // Add days since game start
        // day 1 should be the start date, day 2 should be 1 day later, etc.
        int daysSinceStart = world.getDay() - gameStartDay;
        if (daysSinceStart < 0) {
            daysSinceStart = 0;
        }
        
        // Add the number of days that have passed
        currentDate.add(Calendar.DAY_OF_YEAR, daysSinceStart);
        
        return currentDate;
    }
}
