package palette;

/**
 * Background colours for the letter shown in place of a home item's icon; a caller picks one by
 * an index it derives from the item, so an item keeps its colour.
 */
public class ThemeColors {

    public static final int[] COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF7986CB,
            0xFF4FC3F7, 0xFF4DB6AC, 0xFF81C784, 0xFFFFB74D
    };
}
