/*
 * Holds twelve named integer constants for other code to refer to by name; there are no methods or
 * state.
 */
package app.resources.ids;

public final class DimenIds {
    /**
     * Values are listed in ascending order and fall into six pairs of consecutive integers, such
     * as 2131165420 and 2131165421.
     */
    public static final int DIMEN_7F0700EC = 2131165420;
    public static final int DIMEN_7F0700ED = 2131165421;
    public static final int DIMEN_7F0700F9 = 2131165433;
    public static final int DIMEN_7F0700FA = 2131165434;
    public static final int DIMEN_7F07010C = 2131165452;
    public static final int DIMEN_7F07010D = 2131165453;
    public static final int DIMEN_7F070119 = 2131165465;
    public static final int DIMEN_7F07011A = 2131165466;
    public static final int DIMEN_7F070235 = 2131165749;
    public static final int DIMEN_7F070236 = 2131165750;
    public static final int DIMEN_7F070238 = 2131165752;
    public static final int DIMEN_7F070239 = 2131165753;
}
