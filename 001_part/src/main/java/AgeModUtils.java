import java.util.Calendar;
import java.util.Random;

public class AgeModUtils {

    // Format a date as YYYY-MM-DD
    public static String formatDate(Calendar date) {
        // A null date formats as "Unknown" rather than throwing.
        if (date == null) return "Unknown";

        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1; // Calendar months are 0-indexed
        int day = date.get(Calendar.DAY_OF_MONTH);

        // For example, 7 March 2050 becomes "2050-03-07".
        return String.format("%04d-%02d-%02d", year, month, day);
    }

    // Format a date and day as "Day X (YYYY-MM-DD)"
    public static String formatDateWithDay(int gameDay, Calendar date) {
        if (date == null) return "Day " + gameDay;

        return "Day " + gameDay + " (" + formatDate(date) + ")";
    }

    // Calculate age from birthday at a specific date
    public static int calculateAge(Calendar birthday, Calendar currentDate) {
        // -1 marks a missing date, not a real age.
        if (birthday == null || currentDate == null) return -1;

        int age = currentDate.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);

        // Check if birthday hasn't occurred yet this year
        int currentMonth = currentDate.get(Calendar.MONTH);
        int birthMonth = birthday.get(Calendar.MONTH);
        // For example, born 2030-06-15 and checked on 2050-06-14, the age is 20 - 1 = 19.
        if (currentMonth < birthMonth
                || (currentMonth == birthMonth
                    && currentDate.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        return age;
    }

    // Calculate days between two dates
    public static int daysBetween(Calendar date1, Calendar date2) {
        if (date1 == null || date2 == null) return -1;

        long diffInMillis = date2.getTimeInMillis() - date1.getTimeInMillis();
        // Integer division truncates toward zero, so 36 hours counts as 1 day. The result is
        // negative when date2 is earlier.
        return (int) (diffInMillis / (1000 * 60 * 60 * 24));
    }

    // Get the current game date from game day and start date
    public static Calendar getCurrentGameDate(WorldState world, AgeModData data) {
        if (world == null || data == null || data.gameStartDate == null) return null;

        Calendar currentDate = (Calendar) data.gameStartDate.clone();
        // A world day before gameStartDay gives a negative offset and an earlier date.
        int daysSinceStart = world.day - data.gameStartDay;
        currentDate.add(Calendar.DAY_OF_YEAR, daysSinceStart);

        return currentDate;
    }

    // Get a unique identifier for a character ("C" or "F" followed by its ID)
    public static String getCharacterIdentifier(Object character) {
        if (character == null) return null;

        if (character instanceof Chosen) {
            return "C" + ((Chosen)character).globalID;
        } else if (character instanceof Forsaken) {
            return "F" + ((Forsaken)character).forsakenID;
        }

        return null;
    }

    // Generate a random birthday giving an age between minAge and maxAge years
    public static Calendar generateRandomBirthday(Calendar currentDate, int minAge, int maxAge, Random rand) {
        if (currentDate == null || minAge < 0 || maxAge < minAge) return null;

        Calendar birthday = (Calendar) currentDate.clone();
        // Both bounds are inclusive: minAge 18 and maxAge 25 give nextInt(8), so 18–25 years.
        int yearsAgo = minAge + rand.nextInt(maxAge - minAge + 1);
        birthday.add(Calendar.YEAR, -yearsAgo);

        // Pick a random month and day
        int randomMonths = rand.nextInt(12);
        // Days 1–28 exist in every month, so set never rolls into the next month.
        int randomDays = rand.nextInt(28) + 1; // Keep it simple with 28 days max

        birthday.set(Calendar.MONTH, randomMonths);
        birthday.set(Calendar.DAY_OF_MONTH, randomDays);
        // A month and day still ahead of currentDate's in its year push the birth a year earlier,
        // so the age on currentDate is exactly yearsAgo.
        if (calculateAge(birthday, currentDate) < yearsAgo) {
            birthday.add(Calendar.YEAR, -1);
        }

        return birthday;
    }
}
