/*
 * Static helpers for device and screen checks, custom typefaces loaded from the assets fonts/
 * folder, action-bar titles built from a shared layout, price and discount arithmetic on dollar
 * strings, a check-digit test, text checks and truncation. The only shared state is a bold
 * StyleSpan and the typeface cache, and the cache is guarded by synchronizing on the cache itself.
 * The price helpers strip '$' and ',' before parsing and fall back to a zero value when parsing
 * throws.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final public class UiUtils {

    private static StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);

    public static boolean isHoneycomb() {
        // True on SDK level 11 or newer.
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean isLargeScreen(Context context) {
        // Masks out the size bits of screenLayout and compares them as ordered values, so both
        // LARGE and XLARGE pass.
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet(Context context) {
        return isHoneycomb() && isLargeScreen(context);
    }

    public static boolean isKindle() {
        // Compares Build.MANUFACTURER with a fixed vendor string, ignoring case.
        return Build.MANUFACTURER.equalsIgnoreCase("Amazon");
    }

    // Apply custom fonts
    public static void applyCustomFont(View view, Context context, AttributeSet attrs, int attributeSetId[]) {
        // Only index 0 of attributeSetId is read, so the font attribute must come first in the
        // array; the typed array is recycled after use.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, attributeSetId);
        String customFont = typedArray.getString(0);
        applyTypeface(view, context, customFont);
        typedArray.recycle();
    }

    private static boolean applyTypeface(View view, Context context, String customFont) {
        // An empty or null font name returns false without touching the view.
        if (TextUtils.isEmpty(customFont)) return false;
        try {
            Typeface tf = loadTypeface(context, customFont);
            // Button and EditText both extend TextView, so this first branch already handles them.
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(tf);
            } else if (view instanceof Button) {
                ((Button) view).setTypeface(tf);
            } else if (view instanceof EditText) {
                ((EditText) view).setTypeface(tf);
            }
            return true;
        } catch (Exception e) {
            // Any failure while loading the asset is logged and reported as false, and the view
            // keeps its current typeface.
            AppLog.logErrorWithException(UiUtils.class.getSimpleName(),
                    "Could not get typeface: " + customFont, e);
        }
        return false;
    }

    /**
     * Keyed by font file name. Soft references let the garbage collector reclaim a typeface under
     * memory pressure, and loadTypeface then creates it again.
     */
    private static final Hashtable<String, SoftReference<Typeface>> typefaceCache =
            new Hashtable<String, SoftReference<Typeface>>();

    private static Typeface loadTypeface(Context context, String fontName) {
        // The lookup and the creation both run under the cache lock, so concurrent requests for
        // one font create it only once while its reference is still held.
        synchronized (typefaceCache) {
            if (typefaceCache.get(fontName) != null) {
                SoftReference<Typeface> typefaceRef = typefaceCache.get(fontName);
                if (typefaceRef.get() != null) {
                    return typefaceRef.get();
                }
            }

            // Create typeface
            Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/" + fontName);
            // Put typeface into cache
            typefaceCache.put(fontName, new SoftReference<Typeface>(typeface));
            return typeface;
        }
    }

    public static String getPrettyPrice(String price) {
        try {
            if (TextUtils.isEmpty(price))
                return "$0.00";
            // Strips '$' and thousands commas; for example, "$1,234.5" becomes "1234.5", which is
            // then formatted as "1234.50".
            price = price.replace('$', ' ').trim();
            price = price.replace(",", "").trim();

            // The #.00 pattern with US symbols always gives two decimals and a '.' separator, and
            // a minimum of one integer digit turns .5 into "0.50" instead of ".50".
            DecimalFormat decimalFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            decimalFormat.setMinimumIntegerDigits(1);
            String prettyPrice = decimalFormat.format(Double.parseDouble(price));
            // The formatted text is parsed back so that negative values, or values that round to
            // zero (0.004 becomes "0.00"), return "$0.00".
            double cost = Double.valueOf(prettyPrice);
            if (cost <= 0) {
                return "$0.00";
            } else {
                return "$" + prettyPrice;
            }

        } catch (Exception e) {
            AppLog.logErrorWithException(UiUtils.class.getSimpleName(), "getPreetyPrice(): ", e);
        }
        return "$0.00";
    }

    public static void hideKeyboard(Context context, EditText editText) {
        // context must be an Activity, because after the keyboard is hidden it is cast to one to
        // set the window's soft input mode to adjust-pan.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        Activity attachedActivity = (Activity) context;
        attachedActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Walks the view tree depth first, clearing each background drawable's callback and then
     * emptying each ViewGroup once its children are done. AdapterViews are skipped because they
     * throw on removeAllViews, and a null view returns immediately.
     */
    public static void recycleView(View view) {
        if (view == null) {
            return;
        }

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        // Recycle any child view included in this view
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleView(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Description: This method sets the ActionBar title.
     */
    public static void setActionBarTitle(String title, SherlockFragmentActivity mActivity) {


        // The built-in title is hidden in favour of a custom view. Inflating with a null root
        // means the root LayoutParams from the layout file are not applied.
        mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        mActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);

        LayoutInflater inflator = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_title, null);
        TextView tv = (TextView) v.findViewById(R.id.textView_actionbar_title);
        tv.setText(title);

        mActivity.getSupportActionBar().setCustomView(v);

    }

    /**
     * Description: This method sets the ActionBar title with the configured text size.
     */
    public static void setStyledActionBarTitle(String title, SherlockFragmentActivity mActivity) {


        mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        mActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);

        LayoutInflater inflator = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_title, null);
        TextView tv = (TextView) v.findViewById(R.id.textView_actionbar_title);
        tv.setText(title);
        // The text size comes from an integer resource and is read as scaled pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mActivity.getResources().getInteger(R.integer.express_preferences_actionbartitle_textsize));

        mActivity.getSupportActionBar().setCustomView(v);

    }
    /*
     * Check digit validator
     *
     * Starting with the second digit from the right, every other digit is
     * multiplied by 3; the remaining digits (except the last one) are added as they are.
     * The last digit must equal the amount that brings that total up to
     * the next multiple of 10.
     */
    public static boolean isValidCardNumber(String cardNumber) {
        // cardNumber must not be empty, because the final comparison reads digits[cardLength - 1].
        // Each character has 48 ('0') subtracted, so a non-digit character yields an out-of-range
        // value instead of an error. For example, in "12345", 4*3 + 2*3 = 18 and 3 + 1 = 4 give a
        // total of 22, so the expected check digit is 8; the last digit is 5, so the result is
        // false, while "12348" passes.
        int cardLength = cardNumber.length();
        int digits[] = new int[cardLength];

        for (int i = 0; i < cardLength; i++)
            digits[i] = cardNumber.charAt(i) - 48;

        int sumEveryOtherDigitMulBy2 = 0;
        for (int i = cardLength - 2; i >= 0; i -= 2) {
            int d = digits[i] * 3;
            sumEveryOtherDigitMulBy2 += d;
        }

        int sumSkippedDigits = 0;
        for (int i = cardLength - 3; i >= 0; i -= 2)
            sumSkippedDigits += digits[i];

        int lastDigit = (sumEveryOtherDigitMulBy2 + sumSkippedDigits) % 10;
        // A total that already ends in 0 needs a check digit of 0 rather than 10.
        int remainder = lastDigit == 0 ? lastDigit : (10 - lastDigit);

        return remainder == digits[cardLength - 1]; //return true on validation
    }

    public static int getOrientation(Context context) {
        // Returns the raw Configuration orientation constant.
        return context.getResources().getConfiguration().orientation;
    }

    // Returns the discount percent as an integer (eg: 22 - 22%)
    public static int getDiscountPercent(String price, String salePrice) {
        // For example, a price of "$100.00" with a sale price of "$78" gives disc 22 and
        // (22/100)*100 = 22. The int cast truncates, so 22.9 becomes 22. Empty input, a sale at or
        // above the price, or a parse error all leave the result at 0.
        int discount = 0;
        if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(salePrice)) {
            try {
                price = price.replace("$", "").trim();
                price = price.replace(",", "").trim();
                salePrice = salePrice.replace("$", "").trim();
                salePrice = salePrice.replace(",", "").trim();
                float sale = Float.parseFloat(salePrice);
                float disc = Float.parseFloat(price) - sale;
                if (disc <= 0) {
                    discount =  0;
                } else {
                    discount =  (int) ((disc/Float.parseFloat(price)) * 100);
                }

            } catch (Exception e) {
                AppLog.logErrorWithException(UiUtils.class.getSimpleName(), "Error in discount: ", e);
            }
        }
        return discount;
    }

    // Returns true if offers is 100% off, false otherwise
    public static boolean isFullDiscount(String price, String salePrice) {
        boolean fullDiscount = false;
        if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(salePrice)) {
            try {
                price = price.replace("$", "").trim();
                price = price.replace(",", "").trim();
                salePrice = salePrice.replace("$", "").trim();
                salePrice = salePrice.replace(",", "").trim();
                float sale = Float.parseFloat(salePrice);
                float realPrice = Float.parseFloat(price);
                // Only a positive list price with a sale price of exactly 0 counts; "$0.00" parses
                // to 0 and qualifies.
                if ((realPrice > 0) && (sale == 0)) {
                    fullDiscount = true;
                }

            } catch (Exception e) {
                AppLog.logErrorWithException(UiUtils.class.getSimpleName(), "Error in discount: ", e);
            }
        }
        return fullDiscount;
    }

    /**
     * Only LARGE and XLARGE return true here, while the Context overload accepts any size value
     * from LARGE upward.
     */
    public static boolean isLargeScreen(Resources resources) {
        int screenSize = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return true;
            default:
                return false;
        }
    }

    public static boolean containsPunctuation(String str) {
        if (!TextUtils.isEmpty(str)) {
            // \p{Punct} is the ASCII punctuation class, so non-ASCII punctuation does not match.
            // The pattern is compiled on each call.
            Pattern regEx = Pattern.compile("\\p{Punct}");
            Matcher matcher = regEx.matcher(str);
            return matcher.find();
        }
        return false;
    }

    public static boolean containsControlChar(String str) {
        if (!TextUtils.isEmpty(str)) {
            // \p{Cntrl} matches the ASCII control characters 0x00 to 0x1F and 0x7F.
            Pattern regEx = Pattern.compile("\\p{Cntrl}");
            Matcher matcher = regEx.matcher(str);
            return matcher.find();
        }
        return false;
    }

    public static boolean hasTelephony(Context context) {
        // True only when the package manager reports the telephony system feature.
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }

    public static String truncate(String str) {
        // A string longer than 60 characters keeps its first 56 plus "...", 59 characters in all.
        // A string of exactly 60 characters passes unchanged, and null or empty input is returned
        // as given.
        if (!TextUtils.isEmpty(str) && str.length() > 60) {
            str = str.substring(0, 56) + "...";
        }
        return str;
    }

}
