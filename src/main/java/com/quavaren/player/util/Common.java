package com.quavaren.player.util;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;

public final class Common
{
    /**
     * Return a floating point value from a Matrix
     * @param m as a Matrix to query the value
     * @param field int a static Matrix field value
     * @return float
     */
    public static float getMatrixValue(Matrix m, int field)
    {
        // A Matrix always has 9 values, so field must be one of the Matrix index constants from 0
        // to 8.
        float[] mValues = new float[9];
        m.getValues(mValues);
        return mValues[field];
    }

    /**
     * Internal Integer.valueOf wrapper with a default value
     * @param num String value to parse
     * @param def int value returned if the input is invalid
     * @return int Valid int or def if the input is invalid
     */
    public static int parseIntOrDefault(String num, int def)
    {
        int result = def;
        try
        {
            // A null num also throws NumberFormatException, so it yields def.
            result = Integer.valueOf(num);
        }
        catch (NumberFormatException _e)
        {
        }
        return result;
    }

    /**
     * Internal Float.parse wrapper without any guarranties
     * @param input String value to parse
     * @return float Valid float or 0 if the input is invalid
     */
    public static float parseFloatOrZero(String input)
    {
        float result = 0;
        try
        {
            // A null input throws NullPointerException here, which is not caught.
            result = Float.valueOf(input);
        }
        catch (NumberFormatException _e)
        {
        }
        return result;
    }

    /**
     * Return the content of a text file, without line breaks and a leading BOM
     * @param filename String file name full path - file where to read from
     * @return String File content, empty if the file could not be read
     */
    public static String readFileText(String filename)
    {
        File sourceFile = new File(filename);
        StringBuilder builder = new StringBuilder();
        try
        {
            FileInputStream fis = new FileInputStream(sourceFile);

            // The platform default charset is used for decoding.
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

            String text;
            // readLine removes line terminators, so all lines are joined with no separator.
            while ((text = reader.readLine()) != null)
            {
                builder.append(text);
            }

            reader.close();
            fis.close();
        }
        catch (IOException e)
        {
        }
        // A UTF-8 BOM decoded by the reader shows up as U+FEFF at the start and is dropped here.
        if (builder.toString().startsWith("\ufeff"))
            return builder.toString().substring(1);
        else
            return builder.toString();
    }

    /**
     * Recursively calculates the directory size
     * @param path String - directory path
     * @return long - total size of the contained files in bytes
     */
    public static long directorySize(String path)
    {
        long dirSize = 0;
        File fl = new File(path);
        File[] files = fl.listFiles();
        // A path that is missing or cannot be listed holds nothing.
        if (files == null)
            return dirSize;
        // Subdirectories are handled recursively, so the result counts file bytes at every depth.
        for (File file : files)
        {
            if (file.isFile())
                dirSize += file.length();
            else
            {
                dirSize += directorySize(file.getAbsolutePath());
            }
        }
        return dirSize;
    }

    /**
     * Delete a file or a directory with all its content from disk
     * @param target File - file to delete
     */
    public static void deleteRecursively(File target)
    {
        // Children are deleted first, because File.delete only removes a directory once it is
        // empty.
        if (target.isDirectory() && target.listFiles() != null)
            for (File info : target.listFiles())
                deleteRecursively(info);

        // either file or an empty directory
        target.delete();
    }

    /**
     * Check internet connection status on android platform
     * This do not guarantee 100% correct values
     *
     * @param context to pass parent activity Platform context
     * @return boolean true if some active connection is found. Will return false when in flight mode for example
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        boolean hasActiveNetwork = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return hasActiveNetwork;
    }

    /**
     * Test whether the package manager lists the given system feature
     *
     * @param context Context - used to get the package manager
     * @param uri String - feature name to look for
     * @return boolean true if the feature is available
     */
    public static final boolean hasSystemFeature(Context context, String uri)
    {
        for (FeatureInfo f : context.getPackageManager().getSystemAvailableFeatures())
            if (null != f.name && f.name.equals(uri))
                return true;
        return false;
    }

    /**
     * Returns page file name for low resolution
     * Use it for both compose server file and local filesystem representation
     * @param number int - number to create name for
     * @return String - file name
     */
    public static String pageFileName(int number)
    {
        String suffix = ".page";
        StringBuilder builder = new StringBuilder();
        // Numbers are zero padded to four digits before hashing. For example, 7 gives
        // md5Hex("0007.page"). Server and local names must match byte for byte.
        builder.append(String.format("%04d", number));
        builder.append(suffix);
        return Common.md5Hex(builder.toString());
    }

    /**
     * Return page file name for high resolution background swaping
     * @param number int - number to create name for
     * @return String - file name
     */
    public static String hdPageFileName(int number)
    {
        // Uses the same scheme with a different suffix, so HD and low resolution files never share
        // a name.
        String count = ".hd.page";
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("%04d", number));
        builder.append(count);
        return Common.md5Hex(builder.toString());
    }

    /**
     * Create MD5 hex string for given String
     * @param input String data source for which we generate MD5
     * @return String hashed md5 code as string HEX
     */
    public static String md5Hex(String input)
    {
        String hs;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // getBytes uses the platform default charset. This only matters for non-ASCII input.
            md.update(input.getBytes());

            byte[] mdbytes = md.digest();
            int len = mdbytes.length;
            // Two hex characters per byte, so MD5 gives 32 lowercase characters.
            StringBuilder hexString = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++)
            {
                // The high nibble goes first, and forDigit emits lowercase hex.
                hexString.append(Character.forDigit((mdbytes[i] & 0xf0) >> 4, 16));
                hexString.append(Character.forDigit(mdbytes[i] & 0x0f, 16));
            }
            hs = hexString.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            hs = null;
        }
        return hs;
    }

    /**
     * Parse a date whose second, third and fourth space separated tokens
     * are the day, the English month abbreviation and the year
     *
     * @param dateString String to parse
     * @return Parsed java.sql.Date
     */
    public static Date parseXmlDate(String dateString)
    {
        Date result1;

        // Expects at least four tokens, such as "Mon 05 Mar 2012 ...". Fewer tokens throw
        // ArrayIndexOutOfBoundsException, which happens before the try block.
        String[] datetoken = dateString.split(" ");

        int month = 3; // default to something :)
        if (datetoken[2].equalsIgnoreCase("jan"))
            month = 1;
        else if (datetoken[2].equalsIgnoreCase("feb"))
            month = 2;
        else if (datetoken[2].equalsIgnoreCase("mar"))
            month = 3;
        else if (datetoken[2].equalsIgnoreCase("apr"))
            month = 4;
        else if (datetoken[2].equalsIgnoreCase("may"))
            month = 5;
        else if (datetoken[2].equalsIgnoreCase("jun"))
            month = 6;
        else if (datetoken[2].equalsIgnoreCase("jul"))
            month = 7;
        else if (datetoken[2].equalsIgnoreCase("aug"))
            month = 8;
        else if (datetoken[2].equalsIgnoreCase("sep"))
            month = 9;
        else if (datetoken[2].equalsIgnoreCase("oct"))
            month = 10;
        else if (datetoken[2].equalsIgnoreCase("nov"))
            month = 11;
        else if (datetoken[2].equalsIgnoreCase("dec"))
            month = 12;
        else
            month = 1;

        try
        {
            // The deprecated Date constructor takes years since 1900 and a 0 based month. For
            // example, 2012 and Mar give (112, 2, day).
            result1 = new Date(Integer.parseInt(datetoken[3]) - 1900, month - 1,
                    Integer.parseInt(datetoken[1]));
        }
        catch (Exception e)
        {
            Log.e("eDitionPlayer.Player", "Common.xmlDateToString (" + dateString + "): " + e.getMessage());
            // fall back to 1 January 2012
            result1 = new Date(112, 0, 1);
        }
        return result1;
    }

    /**
     * Clear ImageView bitmap and it's internal memory
     * @param iv ImageView - view to clear
     */
    public static void clearImage(ImageView iv)
    {
        // Recycles before detaching. The bitmap must not be shared with other views, or they would
        // draw a recycled bitmap.
        recycleImageBitmap(iv);
        // setImageBitmap(null) would leave an empty BitmapDrawable, and a slot must look empty.
        iv.setImageDrawable(null);
    }

    /**
     * Set visible bitmap in ImageView and clear it's internal memory
     * The view might still support rendering the bitmap after call to recycle
     * @param iv ImageView - view to be set with new Bitmap
     * @param bm Bitmap - new bitmap to be set
     */
    public static void setImage(ImageView iv, Bitmap bm)
    {
        // The old bitmap is recycled, so bm must not be the same bitmap the view already shows.
        recycleImageBitmap(iv);
        iv.setImageBitmap(bm);
    }

    /**
     * Internal bitmap recycle (low level)
     * If view have no bitmap then this call is ignored
     * If view is having a back ground displayed no actions are performed as well
     * @param iv ImageView - recycle to recycle bitmap data from
     */
    private static void recycleImageBitmap(ImageView iv)
    {
        Drawable d = iv.getDrawable();
        // Only BitmapDrawable content is recycled. Other drawables are left untouched.
        if (d != null && d instanceof BitmapDrawable)
        {
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            if (bitmap != null)
                bitmap.recycle();
        }
    }

    /**
     * Creates a bitmap that contain all pages from left to right as page composition from 1 to 2
     * @param bitmap Bitmap - first (left part) of the bitmap double page
     * @param nextBitmap Bitmap - last (right part) of the bitmap double page
     * @return Bitmap (null if left part provided is null as well)
     */
    public static Bitmap appendBitmap(Bitmap bitmap, Bitmap nextBitmap)
    {
        Bitmap constructed = null;
        if (bitmap == null)
        {
            return null;
        }

        if (nextBitmap != null)
            constructed = Bitmap.createBitmap(bitmap.getWidth() + nextBitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        else
            constructed = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(constructed);

        canvas.drawBitmap(bitmap, 0, 0, null);
        if (nextBitmap != null)
        {
            // The right page starts exactly at the left page's width, so there is no gap or
            // overlap.
            canvas.drawBitmap(nextBitmap, bitmap.getWidth(), 0, null);
        }

        return constructed;
    }

    /**
     * Return urlEncoded String using UTF-8. If an exception occurs just return the previous value and log the exception
     *
     * @param toEncode String to encode
     * @return String encoded if possible, the unchanged input if not possible
     */
    public static String urlEncode(String toEncode)
    {
        try
        {
            return URLEncoder.encode(toEncode, "UTF-8");
        }
        catch (Exception e)
        {
            Log.e("eDitionPlayer.Player", "urlEncode.exception: " + e.getMessage());
        }
        return toEncode;
    }
}
