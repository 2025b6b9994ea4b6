/*
 * Defines a fixed catalogue of image filters as shared static instances. Each instance pairs a
 * numeric filter id with a display name, an upper bound for a random value and, for some, an
 * ordered list of parameter names. Callers pick a constant and can rename it in place with
 * setLabel or make a renamed copy with alias. getLabel returns a combined name-id string, and the
 * filters array gathers the five entries that carry parameter names.
 */
package io.renravik.lib.unified.filter;

/**
 * 이미지 필터 목록
 */
public class UnifiedFilterItem {
    /**
     * Constructor arguments are id, display name and dice bound. With a bound of 0, as on most
     * entries, dice() always returns 0.
     */
    public static final UnifiedFilterItem ORIGINAL = new UnifiedFilterItem(1, "Original", 0);
    public static final UnifiedFilterItem CLEAR = new UnifiedFilterItem(5, "Polaris", 0);
    public static final UnifiedFilterItem VIVID = new UnifiedFilterItem(60, "Poppy", 0);
    public static final UnifiedFilterItem DELICIOUS = new UnifiedFilterItem(53, "Flavor", 0);
    public static final UnifiedFilterItem SWEETS = new UnifiedFilterItem(56, "Gusto", 0);
    public static final UnifiedFilterItem TOY = new UnifiedFilterItem(31, "Pholga", 0);
    public static final UnifiedFilterItem CANDY = new UnifiedFilterItem(64, "Glacier", 0);
    public static final UnifiedFilterItem MOCHACHOKO = new UnifiedFilterItem(15, "Walrus", 0);
    public static final UnifiedFilterItem HEALTHY = new UnifiedFilterItem(58, "Eskimo", 0);
    public static final UnifiedFilterItem RISE = new UnifiedFilterItem(46, "Sunset", 0);
    public static final UnifiedFilterItem BLACKCAT = new UnifiedFilterItem(48, "Seal", 0);
    public static final UnifiedFilterItem SAKURA = new UnifiedFilterItem(59, "RosySky", 0);
    public static final UnifiedFilterItem TONEDOWN = new UnifiedFilterItem(34, "SeaWave", 0);
    public static final UnifiedFilterItem SIESTA = new UnifiedFilterItem(63, "Breeze", 0);
    public static final UnifiedFilterItem EMERALD = new UnifiedFilterItem(49, "Reindeer", 0);
    public static final UnifiedFilterItem LATTE = new UnifiedFilterItem(51, "Cloud", 0);
    public static final UnifiedFilterItem CALM = new UnifiedFilterItem(30, "Mist", 0);
    public static final UnifiedFilterItem BRANNAN = new UnifiedFilterItem(44, "Retro", 0);
    public static final UnifiedFilterItem TENDER = new UnifiedFilterItem(32, "SoftSnow", 0);
    public static final UnifiedFilterItem SOLE = new UnifiedFilterItem(7, "Glow", 0);
    public static final UnifiedFilterItem AMARO = new UnifiedFilterItem(45, "Dawn", 0);
    public static final UnifiedFilterItem BLUEVINTAGE = new UnifiedFilterItem(42, "Igloo", 0);
    public static final UnifiedFilterItem NERVOUS = new UnifiedFilterItem(33, "Aurora", 0);
    public static final UnifiedFilterItem COOL = new UnifiedFilterItem(19, "BlueIce", 0);
    public static final UnifiedFilterItem GRAY = new UnifiedFilterItem(57, "Night", 0);
    /**
     * The only entry with a nonzero bound, so dice() here yields a value from 0 to 23.
     */
    public static final UnifiedFilterItem MONOCHROME = new UnifiedFilterItem(12, "Midnight", 24);
    /**
     * The parameter names are kept in this order on the instance; no code in this class reads
     * them.
     */
    public static final UnifiedFilterItem MANGAFDOG = new UnifiedFilterItem(68, "Cartoon", 0, new String[]{"detail", "emphasize"});
    public static final UnifiedFilterItem DISTORT = new UnifiedFilterItem(70, "Distort", 0, new String[]{"focusX", "focusY", "scaleX", "scaleY","power", "radius"});
    public static final UnifiedFilterItem SMOOTHEN = new UnifiedFilterItem(71, "Smoothen", 0, new String[]{"intensity", "faceX", "faceY", "faceWidth", "faceHeight"});
    public static final UnifiedFilterItem FOOD1 = new UnifiedFilterItem(81, "Food 1", 0);
    public static final UnifiedFilterItem FOOD2 = new UnifiedFilterItem(82, "Food 2", 0);
    public static final UnifiedFilterItem FOOD3 = new UnifiedFilterItem(83, "Food 3", 0);
    public static final UnifiedFilterItem FOOD4 = new UnifiedFilterItem(84, "Food 4", 0);
    public static final UnifiedFilterItem ANALOG1 = new UnifiedFilterItem(93, "Analog 1", 0);
    public static final UnifiedFilterItem ANALOG2 = new UnifiedFilterItem(85, "Analog 2", 0);
    public static final UnifiedFilterItem ANALOG3 = new UnifiedFilterItem(86, "Analog 3", 0);
    public static final UnifiedFilterItem ANALOG4 = new UnifiedFilterItem(87, "Analog 4", 0);
    public static final UnifiedFilterItem ANALOG5 = new UnifiedFilterItem(88, "Analog 5", 0);
    public static final UnifiedFilterItem ANALOG6 = new UnifiedFilterItem(95, "Analog 6", 0);

    public static final UnifiedFilterItem SELFIE1 = new UnifiedFilterItem(89, "Selfie 1", 0);
    public static final UnifiedFilterItem SELFIE2 = new UnifiedFilterItem(90, "Selfie 2", 0);
    /**
     * Reuses id 71 and the same parameter names as SMOOTHEN under a different name. BW1 below
     * likewise shares id 57 with GRAY, so the id alone does not identify a single constant.
     */
    public static final UnifiedFilterItem SELFIE3 =new UnifiedFilterItem(71, "Selfie 3", 0, new String[]{"intensity", "faceX", "faceY", "faceWidth", "faceHeight"});

    public static final UnifiedFilterItem NATURE1 = new UnifiedFilterItem(91, "Nature 1", 0);
    public static final UnifiedFilterItem NATURE2 = new UnifiedFilterItem(92, "Nature 2", 0);

    public static final UnifiedFilterItem BW1 = new UnifiedFilterItem(57, "B&W 1", 0);
    public static final UnifiedFilterItem BW2 = new UnifiedFilterItem(94, "B&W 2", 0, new String[]{"levelIntensity"});

    public static final UnifiedFilterItem LOOPIC1 = new UnifiedFilterItem(96, "Loopic 1", 0);
    public static final UnifiedFilterItem LOOPIC2 = new UnifiedFilterItem(97, "Loopic 2", 0);
    public static final UnifiedFilterItem LOOPIC3 = new UnifiedFilterItem(98, "Loopic 3", 0);

    public static final UnifiedFilterItem HDR = new UnifiedFilterItem(72, "HDR", 0);
    public static final UnifiedFilterItem CHARCOAL = new UnifiedFilterItem(73, "Charcoal", 0);

    /**
     * Holds only the parameterised entries, MANGAFDOG through BW2, not the whole catalogue.
     */
    public static final UnifiedFilterItem[] filters = new UnifiedFilterItem[]{
            MANGAFDOG,
            DISTORT,
            SMOOTHEN,
            SELFIE3,
            BW2
    };

    /**
     * Leaves parameters null, so code reading parameters must handle null for every entry built
     * this way.
     */
    UnifiedFilterItem(int id, String name, int diceLimiter) {
        this.id = id;
        this.name = name;
        this.maximumDice = diceLimiter;
        this.parameters = null;
    }

    /**
     * Stores the given array reference directly; the constants pass fresh array literals.
     */
    UnifiedFilterItem(int id, String name, int diceLimiter, String[] parameters) {
        this.id = id;
        this.name = name;
        this.maximumDice = diceLimiter;
        this.parameters = parameters;
    }

    /**
     * Mutates the instance, which for a static constant changes the name every holder of that
     * constant sees. It returns this so calls can be chained.
     */
    public final UnifiedFilterItem setLabel(String label) {
        this.name = label;
        return this;
    }

    /**
     * Builds a separate instance with the new name, leaving the constant untouched. The id and
     * dice bound are copied, and the parameters array reference is shared with the source.
     */
    public final UnifiedFilterItem alias(String label) {
        return new UnifiedFilterItem(this.id, label, this.maximumDice, this.parameters);
    }

    /**
     * Math.random() lies in [0,1), and the cast truncates toward zero, so the result runs from 0
     * to maximumDice-1. For example, a bound of 24 and a draw of 0.999 give 23.976, which becomes
     * 23.
     */
    public int dice() {
        return (int)(Math.random() * this.maximumDice);
    }

    /**
     * For CLEAR this returns "Polaris-5", or the new name after setLabel.
     */
    public String getLabel() {
        return this.name + "-" + this.id;
    }

    /**
     * Only id is final; name, maximumDice and parameters are public and mutable.
     */
    public final int id;
    public String name;
    public int maximumDice;
    public String[] parameters;
}
