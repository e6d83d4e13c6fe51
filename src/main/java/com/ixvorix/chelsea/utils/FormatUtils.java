/*
 * Turns double amounts into display strings in three ways: a fixed grouped two-decimal pattern, a
 * locale-aware number and a locale-aware currency amount. Each falls back to String.valueOf of the
 * input when formatting throws. The locale comes from getCurrentLocale, which returns the first
 * locale of the context's configuration unless a cached locale is set. The locale and currency
 * formatters are built on first use and kept in static fields, so later calls reuse them.
 */
package com.ixvorix.chelsea.utils;

import android.content.Context;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class FormatUtils {

    private static final String TAG = "SCChelsea";
    private static Locale currentLocale;
    private static NumberFormat formatterPrice;
    private static NumberFormat formatCurrency;

    public static String formatPrice(double price) {
        String formattedPrice = String.valueOf(price);
        try {
            // The pattern groups thousands and always shows two decimals, so 1234.5 becomes
            // 1,234.50. Separators follow the default locale's symbols.
            DecimalFormat formatter = new DecimalFormat("#,##0.00");
            formattedPrice = formatter.format(price);
        } catch (Exception e) {
            Log.e(TAG, "formatPrice: " + e.getMessage());
        }

        return formattedPrice;
    }

    public static String formatPriceLocale(double price, Context context) {
        String formattedPrice = String.valueOf(price);
        try {
            if (formatterPrice == null) {
                formatterPrice = NumberFormat.getInstance(getCurrentLocale(context));
                // Setting both minimum and maximum to two fixes every result at exactly two
                // decimals.
                formatterPrice.setMaximumFractionDigits(2);
                formatterPrice.setMinimumFractionDigits(2);
            }
            formattedPrice = formatterPrice.format(price);

        } catch (Exception e) {
            Log.e(TAG, "formatPriceLocale: " + e.getMessage());
        }

        return formattedPrice;
    }

    public static String formatPriceWithCurrency(double price, Context context) {
        return formatPriceWithCurrency(price, "GBP", context);
    }

    public static String formatPriceWithCurrency(double price, String currency, Context context) {
        String formattedPrice = String.valueOf(price);
        try {
            if (formatCurrency == null) {
                formatCurrency = NumberFormat.getCurrencyInstance(getCurrentLocale(context));
                formatCurrency.setCurrency(Currency.getInstance(currency));
                formatCurrency.setMaximumFractionDigits(2);
                formatCurrency.setMinimumFractionDigits(2);
            }
            formattedPrice = formatCurrency.format(price);

        } catch (Exception e) {
            Log.e(TAG, "formatPriceWithCurrency: " + e.getMessage());
        }

        return formattedPrice;
    }

    public static Locale getCurrentLocale(Context context) {
        if (currentLocale == null) {
            // Index 0 is the user's most preferred locale. Configuration.getLocales needs API
            // level 24 or higher.
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return currentLocale;
        }
    }

    public static String nullToEmptyString(String string) {
        return string == null ? "" : string;
    }
}
