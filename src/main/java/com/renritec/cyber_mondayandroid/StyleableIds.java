/*
 * Holds fixed int arrays, one public constant per name, written out as literal values in this
 * class rather than taken from any generated resource class, so the values must be kept in step
 * with the attrs XML by hand.
 */
package com.renritec.cyber_mondayandroid;

/**
 * This constants class is created to access the values of attrs xml
 */
public final class StyleableIds {
	
	/**
	 * Within each array the values are in ascending order; a caller that reads an array by
	 * position would see later indices shift if an entry were inserted or reordered.
	 */
	public static final int[] attrsLayout={
	        2130772072, 2130772073, 2130772074};

    public static final int[] attrsBadge={
	        2130771968};

    public static final int[] attrsSlider={
	        2130772107, 2130772108, 2130772109, 2130772110};

    public static final int[] attrsTabs={
	        2130772111, 2130772112, 2130772113};

    public static final int[] attrsFlow={
	        2130772115, 2130772116};

    public static final int[] attrsRating={
	        2130772114};

    public static final int[] attrsSwitch={
	        2130772117, 2130772118};

    /**
     * Entries run consecutively from 2130772075 to 2130772088.
     */
    public static final int[] attrsCarousel={
	        2130772075, 2130772076, 2130772077, 2130772078, 2130772079, 2130772080, 2130772081,
	        2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088};

    public static final int[] attrsMenu={
	        2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130772031,
	        2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038,
	        2130772039, 2130772040, 2130772041, 2130772042, 2130772043};

    public static final int[] attrsWindow={
	        16843071};

    /**
     * attrsProgress repeats the first five values of attrsMenu; the two are separate arrays, so a
     * change to one leaves the other as it is.
     */
    public static final int[] attrsProgress={
	        2130771973, 2130771974, 2130771975, 2130771976, 2130771977};

    public static final int[] attrsTheme={
	        16842964, 2130772052, 2130772053};

    /**
     * Every value here except 16843232 also appears in attrsAppBar.
     */
    public static final int[] attrsDrawer={
	        16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

    public static final int[] attrsAppBar={
	        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
	        16843234, 16843235, 16843236, 16843237, 16843375, 16843481, 16843515, 16843516,
	        16843657};

    public static final int[] attrsChip={
	        2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050,
	        2130772051};

    public static final int[] attrsPreference={
	        16842927, 16843125, 16843126, 16843131, 16843362, 16843436, 16843437, 16843807};

    /**
     * The largest array; its first value stands apart from the consecutive run from 2130771979 to
     * 2130772030 that follows it.
     */
    public static final int[] attrsSearch={
	        16842839, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984,
	        2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991,
	        2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998,
	        2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005,
	        2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012,
	        2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019,
	        2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026,
	        2130772027, 2130772028, 2130772029, 2130772030};

    public static final int[] attrsCard={
	        2130772089, 2130772090, 2130772091, 2130772092};

    public static final int[] attrsSpinner={
	        2130772093, 2130772094, 2130772095, 2130772096, 2130772097, 2130772098, 2130772099,
	        2130772100, 2130772101, 2130772102, 2130772103};

    public static final int[] attrsPager={
	        2130772105, 2130772106};

    /**
     * attrsToolbar, attrsTitle and attrsHeader hold the same single value but are distinct arrays,
     * so editing one leaves the other two as they are.
     */
    public static final int[] attrsToolbar={
	        2130772104};

    public static final int[] attrsTitle={
	        2130772104};

    public static final int[] attrsHeader={
	        2130772104};

    public static final int[] attrsDivider={
	        2130772061};

    public static final int[] attrsFooter={
	        2130772066, 2130772067, 2130772068, 2130772069};

    public static final int[] attrsList={
	        2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060};

    public static final int[] attrsGrid={
	        2130772062, 2130772063, 2130772064, 2130772065};

    public static final int[] attrsStrip={
	        2130772070, 2130772071};
}
