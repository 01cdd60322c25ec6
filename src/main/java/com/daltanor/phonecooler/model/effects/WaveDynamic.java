/*
 * App-generated wave, marked DYNAMIC, with colors and a direction but no rate; its equality adds a
 * direction check.
 */
package com.daltanor.phonecooler.model.effects;

public class WaveDynamic extends Effect {
    public static final String EFFECT_NAME = "waveDynamic";
    private Direction direction;

    WaveDynamic(int[] colors, Direction direction) {
        super(colors);
        this.direction = direction;
        this.generationType = GenerationType.DYNAMIC;
        this.effectName = EFFECT_NAME;
    }

    public Direction getDirection() {
        return direction;
    }





    public boolean equals(Object obj) {
        if (!super.equals(obj)) return false;


        if (!(obj instanceof WaveDynamic)) {
            return false;
        }

        if (((WaveDynamic) obj).getDirection() != (this.getDirection())) return false;

        return true;
    }



    /**
     * Separate from Wave.Direction but stored the same way, as an ordinal, so order matters for
     * saved data.
     */
    public enum Direction {
        LeftToRight,
        RightToLeft;
    }

    @Override
    public String toString() {
        // Returns the same text as Wave, so toString cannot tell the two apart.
        return "Wave";
    }
}
