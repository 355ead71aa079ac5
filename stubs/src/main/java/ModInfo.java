// Stand-in of the game, not the game: the annotation that marks a mod class and that the game
// reads at run time when it loads the mod.
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModInfo {
    String mod_name();
    String mod_version();
    String mod_author();
    String mod_description();
    String mod_url();
    String mod_license();
}
