/**
 * Maps an age in years to one of four stages; negative ages, such as -1 from calculateAge, fall
 * into YOUNG.
 */
public enum Lifestage {
    YOUNG,      // < 13
    TEEN,       // 13-19
    YOUNG_ADULT,// 20-30
    ADULT;      // > 30

    public static Lifestage fromAge(int age) {
        if (age < 13) return YOUNG;
        if (age < 20) return TEEN;
        if (age <= 30) return YOUNG_ADULT;
        return ADULT;
    }
}
