package app.widget;

/**
 * Holds seventeen empty final nested classes and the Attrs integer arrays. The nested class names
 * skip from Item16 to Item18.
 */
public final class StyleConstants {
    public static final class Item1 {
    }

    public static final class Item2 {
    }

    public static final class Item3 {
    }

    public static final class Item4 {
    }

    public static final class Item5 {
    }

    public static final class Item6 {
    }

    public static final class Item7 {
    }

    public static final class Item8 {
    }

    public static final class Item9 {
    }

    public static final class Item10 {
    }

    public static final class Item11 {
    }

    public static final class Item12 {
    }

    public static final class Item13 {
    }

    public static final class Item14 {
    }

    public static final class Item15 {
    }

    public static final class Item16 {
    }

    public static final class Item18 {
    }

    /**
     * The attribute arrays that the widgets read their attributes from, by index. Each equals the
     * styleable of the same name in res/values/attrs.xml.
     */
    public static final class Styleable {
        public static final int[] PopUpViewSpec2 = Attrs.attrs10;
        public static final int[] ProgressView = Attrs.attrs7;
        public static final int[] TileSpec1 = Attrs.attrs12;
    }

    /**
     * The final modifier fixes only the array references. Elements can still be written, and any
     * write is seen by every reader of the shared array.
     */
    public static final class Attrs {
        /**
         * The values in each array are in strictly ascending order. Some values occur in more than
         * one array; for example, 2130903817 appears in attrs1, attrs2 and attrs5.
         */
        public static final int[] attrs1 = {2130903184, 2130903185, 2130903817};
        public static final int[] attrs2 = {2130903181, 2130903397, 2130903509, 2130903736, 2130903817, 2130903868,
                2130904001};
        public static final int[] attrs3 = {2130903183, 2130903188, 2130903189, 2130903190, 2130903191, 2130903192};
        public static final int[] attrs4 = {2130903171, 2130903172, 2130903173, 2130903174, 2130903175, 2130903176,
                2130903177};
        public static final int[] attrs5 = {2130903168, 2130903364, 2130903817, 2130904001, 2130904038};
        public static final int[] attrs6 = {2130903108, 2130903137, 2130903492, 2130903521, 2130903868, 2130904001};
        public static final int[] attrs7 = {2130903476, 2130903653, 2130903654, 2130904001};
        public static final int[] attrs8 = {2130903051, 2130903509, 2130903780, 2130903781, 2130903810, 2130903811,
                2130903824, 2130903868, 2130903869, 2130903870, 2130903871, 2130904001, 2130904009};
        public static final int[] attrs9 = {2130903091, 2130903119, 2130903180, 2130903196, 2130903197, 2130903365,
                2130903366, 2130903483, 2130903484, 2130903485, 2130903486, 2130903487, 2130904001, 2130904002,
                2130904046, 2130904047, 2130904048, 2130904049, 2130904050, 2130904051, 2130904052};
        public static final int[] attrs10 = {2130903088, 2130903089, 2130903090, 2130903091, 2130903092, 2130903365,
                2130903483, 2130903484, 2130903485, 2130903486, 2130903490, 2130903746, 2130903875, 2130903882,
                2130904001, 2130904004, 2130904046, 2130904047, 2130904048, 2130904049, 2130904050, 2130904051};
        public static final int[] attrs11 = {2130903784, 2130903873, 2130903874, 2130903924};
        public static final int[] attrs12 = {2130903991, 2130903992, 2130903993, 2130903994, 2130903995, 2130903996,
                2130903997, 2130903998};
        public static final int[] attrs13 = {2130903977, 2130903978, 2130903979, 2130903980, 2130903981, 2130903982,
                2130903983, 2130903984, 2130903985, 2130903986, 2130903987, 2130903988, 2130903989, 2130903990};
    }
}
