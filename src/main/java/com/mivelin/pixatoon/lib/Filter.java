/*
 * Each constant carries its shown name and its parameters, and overrides apply to pass its values,
 * in parameter order, to its own native filter. FilterSettings holds those values and calls apply.
 */
package com.mivelin.pixatoon.lib;

/*
 * The filters the selector lists, each with the parameters its config panel adjusts (0 to max).
 * toString() is the name shown.
 */
public enum Filter {
    /**
     * values[0..2] are Smoothing, Colours and Outlines, in the order of the Parameters; the
     * defaults give cartoon(src, dst, 5, 4, 6).
     */
    CARTOON("Cartoon", new Parameter("Smoothing", 10, 5), new Parameter("Colours", 14, 4),
            new Parameter("Outlines", 10, 6)) {
        @Override
        void apply(long src, long dst, int[] values) {
            Native.cartoon(src, dst, values[0], values[1], values[2]);
        }
    },
    SKETCH("Sketch", new Parameter("Pencil", 20, 8), new Parameter("Texture", 100, 50)) {
        @Override
        void apply(long src, long dst, int[] values) {
            Native.sketch(src, dst, values[0], values[1]);
        }
    };

    /**
     * max is the top of the slider and defaultValue the value a FilterSettings starts at;
     * defaultValue is package-private and read only by FilterSettings here.
     */
    public static class Parameter {
        public final String name;
        public final int max;
        final int defaultValue;

        Parameter(String name, int max, int defaultValue) {
            this.name = name;
            this.max = max;
            this.defaultValue = defaultValue;
        }
    }

    private final String name;
    /**
     * The array order fixes which index of the values array each parameter takes in apply.
     */
    public final Parameter[] parameters;

    Filter(String name, Parameter... parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    // src and dst are native addresses of RGBA Mats.
    abstract void apply(long src, long dst, int[] values);

    @Override
    public String toString() {
        return name;
    }
}
