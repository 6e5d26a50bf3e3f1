/*
 * Static helpers used across the app, grouped by concern: date formatting and UTC shifting, image
 * URLs, image-loader options and rounded bitmaps, Gson date handling, device and version info,
 * alert dialogs, wiping the local database, and intents that open other apps. Most methods take
 * their Context and Resources from the LoyaltyBonus application singleton instead of a parameter,
 * so they can run only once that instance exists. The two image-option fields are built on first
 * request and then shared by all callers. JSON dates pass through the two adapters registered in
 * GetGson, which write and read the same two text forms.
 */
package hr.velneto.loyaltybonus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.Session;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import hr.velneto.loyaltybonus.LoyaltyBonus;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.WallMessageListAdapter;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.view.MyAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Has only static members, and the private constructor stops anyone creating an instance.
 */
public class Common {

    /**
     * Built on first call to getDisplayImageOptions and then reused by every caller.
     */
    private static DisplayImageOptions mOptions = null;
    /**
     * Built on first call to getDisplayImageRndCornerOptions and reused on later calls.
     */
    private static DisplayImageOptions mRoundedOptions = null;

    private Common() {
    }

    /**
     * Each call returns a new formatter, so callers never share one SimpleDateFormat instance.
     */
    public static DateFormat getDateFormat() {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    }

    public static DateFormat getDateTimeFormat() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
    }

    public static DateFormat getTimeFormat() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    /**
     * When pIsUTC is true the date is treated as UTC and moved into local wall time before
     * formatting. Example: a UTC 10:00 value in a zone whose getUTCOffset is 7,200,000 ms becomes
     * 12:00. pIsUTC is unboxed, so it must not be null.
     */
    public static String getDateFormatString(Date pDate, Boolean pIsUTC) {
        Date date;
        if(pIsUTC) {
            date = new Date(pDate.getTime() + getUTCOffset());
        } else {
            date = new Date(pDate.getTime());
        }
        return getDateFormat().format(date);
    }

    /**
     * Same shift as getDateFormatString, but the output also includes the time with seconds.
     */
    public static String getDateTimeFormatString(Date pDate, Boolean pIsUTC) {
        Date date;
        if(pIsUTC) {
            date = new Date(pDate.getTime() + getUTCOffset());
        } else {
            date = new Date(pDate.getTime());
        }
        return getDateTimeFormat().format(date);
    }

    /**
     * Same shift as getDateFormatString, giving only hours and minutes in 24-hour form.
     */
    public static String getTimeFormatString(Date pDate, Boolean pIsUTC) {
        Date date;
        if (pIsUTC) {
            date = new Date(pDate.getTime() + getUTCOffset());
        } else {
            date = new Date(pDate.getTime());
        }
        return getTimeFormat().format(date);
    }

    /**
     * Returns the device zone's total offset from UTC in milliseconds, as used to shift UTC values
     * to local time for display.
     */
    public static int getUTCOffset() {
        Calendar nowCal = Calendar.getInstance();
        // The DST savings are added only while DST is in effect now. For a zone at UTC+1 with one
        // hour of DST, this returns 7,200,000 ms in summer and 3,600,000 ms in winter.
        return nowCal.get(Calendar.ZONE_OFFSET) + nowCal.get(Calendar.DST_OFFSET);
    }

    /**
     * Subtracts the local offset from now, so the returned Date, when formatted in the local zone,
     * shows the current UTC wall time. Example: at 14:00 local in a UTC+2 zone, formatting the
     * result shows 12:00. Passing it back through the formatters with pIsUTC true restores the
     * local time.
     */
    public static Date getCurrentUTCDateTime() {
        Calendar nowCal = Calendar.getInstance();
        nowCal.add(Calendar.MILLISECOND, - (nowCal.get(Calendar.ZONE_OFFSET) + nowCal.get(Calendar.DST_OFFSET)));
        return nowCal.getTime();
    }

     /**
      * Serbian and Bosnian device languages are mapped to Croatian; every other locale is returned
      * unchanged.
      */
     public static Locale getLocaleForPrettyTime() {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals("sr") || locale.getLanguage().equals("bs")) {
            locale = new Locale("hr");
        }

        return locale;
    }


    /**
     * Reads the language code saved in Preferences, makes it the JVM default locale and pushes it
     * into the application's resource configuration. Strings loaded from those resources
     * afterwards come from that language.
     */
    public static void setLanguage() {
        String language = Preferences.getLanguage();
        Locale locale = new Locale(language); /* e.g. "en" */
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        /* Set runtime locale. */
        config.locale = locale;
        LoyaltyBonus.getInstance().getResources().updateConfiguration(config, null);
    }

    /**
     * Returns null when the name is null or empty. Otherwise the name is appended to a base URL
     * taken from a system property, falling back to the built-in default. A non-null pClass must
     * be a Class, or the cast throws. Example: name "a.jpg" with WallMessage.class gives base +
     * "Wall/a.jpg", and with a class whose simple name is Offer it gives base + "Offer/a.jpg".
     */
    public static String getImageUrl(String pImageName, Object pClass) {
        String url = null;
        String base = System.getProperty("loyaltybonus.image.url", "https://cdn.example/img/");
        if (pImageName!=null && !pImageName.isEmpty()) {
            if (pClass == null) {
                url = base + pImageName;
            } else if (((Class) pClass).getSimpleName().equals("WallMessage")) {
                url = base + "Wall/" + pImageName;
            } else {
                url = base + ((Class) pClass).getSimpleName() + "/" + pImageName;
            }
        }
        return url;
    }


    /**
     * Caches in both memory and on disk, with no rounding applied.
     */
    public static DisplayImageOptions getDisplayImageOptions() {
        if (mOptions == null) {
            mOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return mOptions;
    }

    /**
     * Like getDisplayImageOptions, but images are drawn through a RoundedBitmapDisplayer.
     */
    public static DisplayImageOptions getDisplayImageRndCornerOptions(int pCornerRadiusPixels) {
        if (mRoundedOptions == null) {
            mRoundedOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(pCornerRadiusPixels))
                    .build();
        }
        return mRoundedOptions;
    }

    /**
     * The timestamp has one-second resolution, so two calls in the same second return the same
     * name.
     */
    public static String generateImageName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return "LB_" + timeStamp + ".jpg";
    }

    /**
     * Inserts pPartialName between the "LB_" prefix and the timestamp, keeping the same .jpg
     * suffix.
     */
    public static String generateImageName(String pPartialName) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return "LB_" + pPartialName + "_" + timeStamp + ".jpg";
    }

    /**
     * Compresses the bitmap to JPEG at pQuality (0 to 100) in memory, then writes it into the app
     * cache directory. A null file name gets a generated one. An existing file with the same name
     * is overwritten, because FileOutputStream truncates it. I/O failures are only printed, so the
     * returned File may be missing or incomplete.
     */
    public static File getBitmapFile(Bitmap pImage, int pQuality, String pFileName) {
        if(pFileName==null) {
            pFileName = Common.generateImageName();
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        pImage.compress(Bitmap.CompressFormat.JPEG, pQuality, bytes);

        File imageFile = null;
        try {
            imageFile = new File(LoyaltyBonus.getInstance().getCacheDir(), pFileName);
            // Returns false without error when the file already exists. The write below still
            // replaces its contents.
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] bitmapdata = bytes.toByteArray();
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                fos.write(bitmapdata);
            } finally {
                // Closing in finally releases the stream even when write throws.
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    /**
     * Decodes the drawable resource and wraps it with a fixed 7-pixel corner radius.
     */
    public static RoundedBitmapDrawable getRoundedDrawable(int resourceId) {

        Context context = LoyaltyBonus.getInstance();
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), resourceId);

        RoundedBitmapDrawable img = RoundedBitmapDrawableFactory.create(context.getResources(), src);
        img.setCornerRadius(7f);

        return img;
    }

    /**
     * Rounds pSrc with the same 7-pixel radius. When pSrc is null, falls back to the rounded
     * default resource instead.
     */
    public static RoundedBitmapDrawable getRoundedDrawable(Bitmap pSrc, int pDefaultImageResourceId) {
        RoundedBitmapDrawable img;
        if (pSrc != null) {
            Context context = LoyaltyBonus.getInstance();
            img = RoundedBitmapDrawableFactory.create(context.getResources(), pSrc);
            img.setCornerRadius(7f);
        } else {
            img = getRoundedDrawable(pDefaultImageResourceId);
        }
        return img;
    }

    /**
     * Builds a pWidth by pHeight mask of the rounded shape, then paints the source only where the
     * mask is opaque. Each false flag fills that corner's quarter of the canvas so the corner
     * stays square. The fill covers the whole rounded corner only while pCornerRadius is at most
     * half the width and half the height. Example: on 200 by 100 with radius 20 and roundTL false,
     * the rectangle 0,0 to 100,50 squares the top-left corner.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap pSrc, int pCornerRadius, int pWidth, int pHeight
            , boolean roundTL, boolean roundTR, boolean roundBL, boolean roundBR) {
        Bitmap output = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        RectF rectF = new RectF(0, 0, pWidth, pHeight);

        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        // Only the alpha of this color matters. Under SRC_IN the mask's opacity decides where
        // source pixels survive, not its hue.
        paint.setColor(0xff424242);

        // Clears the new bitmap to fully transparent, so pixels outside the mask stay transparent
        // in the result.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, pCornerRadius, pCornerRadius, paint);

        // Square off the corners that should not be rounded
        if(!roundTL) {
            canvas.drawRect(0, 0, (pWidth / 2), (pHeight / 2), paint);
        }
        if(!roundTR) {
            canvas.drawRect((pWidth / 2), 0, pWidth, (pHeight / 2), paint);
        }
        if(!roundBL) {
            canvas.drawRect(0, (pHeight / 2), (pWidth / 2), pHeight, paint);
        }
        if(!roundBR) {
            canvas.drawRect((pWidth / 2), (pHeight / 2), pWidth, pHeight, paint);
        }

        // Draw the source bitmap only inside the mask drawn above
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // The source is drawn unscaled at the origin. A source larger than pWidth by pHeight is
        // cropped, and a smaller one leaves transparent area.
        canvas.drawBitmap(pSrc, 0, 0, paint);

        return output;
    }

    @SuppressWarnings("deprecation")
    public static void clearFacebookSession() {
        try {
            Session fbSession = Session.getActiveSession();
            if(fbSession==null) {
                fbSession = new Session(LoyaltyBonus.getInstance());
                Session.setActiveSession(fbSession);
            }
            fbSession.closeAndClearTokenInformation();
        } catch (Throwable pE) {
            pE.printStackTrace();
        }
    }

    /**
     * Registers one serializer and one deserializer for java.util.Date, so Date fields use the
     * text forms of the two adapters below rather than Gson's default.
     */
    public static Gson GetGson() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, dateJsonSerializer)
                .registerTypeAdapter(Date.class, dateJsonDeserializer)
                .create();
        return gson;
    }

    /**
     * Both formatters use the device's default zone, so the midnight test and the written text are
     * in local time.
     */
    static JsonSerializer<Date> dateJsonSerializer = new JsonSerializer<Date>() {
        final DateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        final DateFormat date = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public JsonPrimitive serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // Dates at midnight in the device zone are written as date-only "yyyy-MM-dd", all
            // others with time and millis.
            return dateTime.format(src).endsWith("T00:00:00.000")
                    ?
                    new JsonPrimitive(date.format(src))
                    :
                    new JsonPrimitive(dateTime.format(src));
        }
    };

    /**
     * Tries the full date-time form first and falls back to the date-only form. When both fail,
     * the error is printed and null is returned, so the Date field ends up null rather than the
     * parse failing.
     */
    static JsonDeserializer dateJsonDeserializer = new JsonDeserializer<Date>() {
        final DateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        final DateFormat date = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Date date = null;
            try {
                date = dateTime.parse(json.getAsString());
            } catch (ParseException e) {
                try {
                    date = this.date.parse(json.getAsString());
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
            return date;
        }
    };

    /**
     * Maps code 1 to the purchase label and code 2 to the check-in points label, both from string
     * resources. Any other code gives an empty string.
     */
    public static String getTransactionTypeString(int pTransactionType) {
        String string;
        switch (pTransactionType) {
            case 1:
                string = LoyaltyBonus.getInstance().getResources().getString(R.string.text_transaction_type_buy);
                break;
            case 2:
                string = LoyaltyBonus.getInstance().getResources().getString(R.string.text_transaction_type_check_in_points);
                break;
            default:
                string = "";
                break;
        }
        return string;
    }

    /**
     * Builds a semicolon-separated client descriptor of eight fields in a fixed order: platform
     * tag, app version name, database version, language, Android ID, manufacturer, model and OS
     * release. If the package lookup fails, the version field is left empty rather than throwing.
     */
    public static String getClientData() {
        LoyaltyBonus lb = LoyaltyBonus.getInstance();

        String applicationVersionName = ""; // application version name
        try {
            applicationVersionName = lb.getPackageManager().getPackageInfo(lb.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A fixed value, not read from the database.
        String applicationDatabaseVersion = "14.0.0";
        String deviceManufacturer = android.os.Build.MANUFACTURER;
        String deviceModel = android.os.Build.MODEL;
        String osVersion = android.os.Build.VERSION.RELEASE;
        String language = Preferences.getLanguage();
        String androidDeviceId = getAndroidId();

        return "AND;"+applicationVersionName+";"+applicationDatabaseVersion+";"+language+";"+androidDeviceId+";"+deviceManufacturer+";"+deviceModel+";"+osVersion;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the application's content resolver.
     */
    private static String getAndroidId() {
        String androidId = Settings.Secure.getString(LoyaltyBonus.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * Unlike getClientData, a failed package lookup here is rethrown as a RuntimeException.
     */
    public static String getAppVersion() {
        LoyaltyBonus lb = LoyaltyBonus.getInstance();
        String applicationVersion = ""; // application version name
        try {
            PackageInfo packageInfo = lb.getPackageManager().getPackageInfo(lb.getPackageName(), 0);
            applicationVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        return applicationVersion;
    }

    /**
     * Returns the integer versionCode from the package info and fails the same way as
     * getAppVersion.
     */
    public static int getAppVersionCode() {
        try {
            LoyaltyBonus lb = LoyaltyBonus.getInstance();
            PackageInfo packageInfo = lb.getPackageManager().getPackageInfo(lb.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @SuppressWarnings("deprecation")
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A fresh view per row, with no recycled view passed in, so each row is inflated and
            // measured on its own.
            View listItem = listAdapter.getView(i, null, listView);
            // Zero is MeasureSpec UNSPECIFIED for both sizes, so each row reports its natural
            // height without a width limit.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // Wall message rows get 10 extra pixels each, so 3 rows add 30.
        if (listAdapter instanceof WallMessageListAdapter) //Custom ListAdapter requirement
            totalHeight += listAdapter.getCount() * 10;
        ViewGroup.LayoutParams _Params = listView.getLayoutParams();
        // The height is the sum of the rows plus the dividers between them, which is count minus
        // one. With 3 rows of 100 px and 2 px dividers, the result is 304. An empty adapter gives
        // a height of 0.
        _Params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(_Params);
        listView.requestLayout();
    }

    /**
     * Returns whole days from firstDate to secondDate, truncated by integer division, so 36 hours
     * gives 1. A firstDate after secondDate gives 0. A null date throws inside the try and also
     * gives 0.
     */
    public static long getDaysBetweenDates(Date firstDate, Date secondDate) {
        long diffDays = 0;
        try {
            long firstTime = firstDate.getTime();
            long secondTime = secondDate.getTime();
            long diff = (firstTime > secondTime) ? 0 : secondTime - firstTime;
            diffDays = diff / (24 * 60 * 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diffDays;
    }

    /**
     * Sends the tag, message, app version and the exception's stack frames as an exception hit to
     * the app's Analytics tracker. Only the frames are included, not the exception message. A null
     * exception is written as "No Exception". getAppVersion can throw here if the package lookup
     * fails.
     */
    public static void LogException(String pTag, String pMessage, Exception pException) {
        LoyaltyBonus loyaltyBonus = LoyaltyBonus.getInstance();
        String description = new StringBuilder()
                .append("TAG=").append(pTag).append("; \n")
                .append("Message=").append(pMessage).append("; \n")
                .append("AppVersion=").append(Common.getAppVersion()).append("; \n")
                .append("Exception=").append((pException != null && pException.getStackTrace() != null) ? Arrays.toString(pException.getStackTrace()) : "No Exception").toString();
        Tracker t = loyaltyBonus.getTracker(Constants.TrackerName.LOYALTY_BONUS_TRACKER);
        t.send(new HitBuilders.ExceptionBuilder()
                .setDescription(
                        description)
                .build());
    }

    /**
     * Logs the tag and message with no stack trace.
     */
    public static void LogException(String pTag, String pMessage) {
        LogException(pTag, pMessage, null);
    }

    /**
     * The String cast picks the overload that takes a String title, so the dialog has no title.
     */
    public static void showAlert(Context pContext, String pMessage) {
        showAlert(pContext, pMessage, (String)null);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, only by its OK button, whose null
     * listener just closes it. An empty or null title is left unset. setButtonStyle is called only
     * after show(), here and in each overload below.
     */
    public static void showAlert(Context pContext, String pMessage, String pTitle) {
        MyAlertDialog builder = new MyAlertDialog(pContext);
        builder
                .setCancelable(false)
                .setMessage(pMessage)
                .setPositiveButton(R.string.action_ok, null);
        if(pTitle!=null && !pTitle.isEmpty()) {
            builder.setTitle(pTitle);
        }

        AlertDialog alert = builder.create();
        alert.show();
        builder.setButtonStyle(alert);
    }

    /**
     * A title resource id is applied only when it is greater than zero, so 0 means no title.
     */
    public static void showAlert(Context pContext, String pMessage, int pTitle) {
        MyAlertDialog builder = new MyAlertDialog(pContext);

        builder
                .setCancelable(false)
                .setMessage(pMessage)
                .setPositiveButton(R.string.action_ok, null);
        if(pTitle>0) {
            builder.setTitle(pTitle);
        }

        AlertDialog alert = builder.create();
        alert.show();
        builder.setButtonStyle(alert);
    }

    /**
     * Message from a string resource; title handled as in the String-title overload.
     */
    public static void showAlert(Context pContext, int pMessage, String pTitle) {
        MyAlertDialog builder = new MyAlertDialog(pContext);
        builder
                .setCancelable(false)
                .setMessage(pMessage)
                .setPositiveButton(R.string.action_ok, null);
        if(pTitle!=null && !pTitle.isEmpty()) {
            builder.setTitle(pTitle);
        }

        AlertDialog alert = builder.create();
        alert.show();
        builder.setButtonStyle(alert);
    }

    /**
     * Both message and title come from resources, and the title is skipped when its id is 0 or
     * less.
     */
    public static void showAlert(Context pContext, int pMessage, int pTitle) {
        MyAlertDialog builder = new MyAlertDialog(pContext);
        builder
                .setCancelable(false)
                .setMessage(pMessage)
                .setPositiveButton(R.string.action_ok, null);
        if(pTitle>0) {
            builder.setTitle(pTitle);
        }

        AlertDialog alert = builder.create();
        alert.show();
        builder.setButtonStyle(alert);
    }

    /**
     * Clears the session's entity cache first, then deletes every row of each listed table,
     * including users. It runs only when the user query returns a non-null list, which includes an
     * empty list.
     */
    public static void clearDBData() {
        DatabaseHelper manageDB = DatabaseHelper.getInstance();
        List<User> userResult = manageDB.daoSession.getUserDao().queryBuilder().list();
        if (userResult != null) {
        manageDB.daoSession.clear();

        manageDB.daoSession.getActionPointsDao().deleteAll();
        manageDB.daoSession.getCardDao().deleteAll();
        manageDB.daoSession.getCardExtPropertiesDao().deleteAll();
        manageDB.daoSession.getCardOfferPointsDao().deleteAll();
        manageDB.daoSession.getCategoryDao().deleteAll();
        manageDB.daoSession.getCommercialDao().deleteAll();
        manageDB.daoSession.getLoyaltyDao().deleteAll();
        manageDB.daoSession.getOfferDao().deleteAll();
        manageDB.daoSession.getOfficeDao().deleteAll();
        manageDB.daoSession.getPartnerCardsDao().deleteAll();
        manageDB.daoSession.getPartnerDao().deleteAll();
        manageDB.daoSession.getPartnerExtPropertiesDao().deleteAll();
        manageDB.daoSession.getPartnerStaffDao().deleteAll();
        manageDB.daoSession.getUserCardDao().deleteAll();
        manageDB.daoSession.getUserDao().deleteAll();
        manageDB.daoSession.getUserOfferDao().deleteAll();
        manageDB.daoSession.getUserPartnerDao().deleteAll();
        manageDB.daoSession.getUserTransactionDao().deleteAll();
        manageDB.daoSession.getWallMessageDao().deleteAll();
        manageDB.daoSession.getMessageLikeDao().deleteAll();
        manageDB.daoSession.getCityDao().deleteAll();
        manageDB.daoSession.getZipCodeDao().deleteAll();
        manageDB.daoSession.getUserNotificationDao().deleteAll();
        }
    }

    /**
     * Same as clearDBData except that the user table is kept.
     */
    public static void clearUserDBData() {
        DatabaseHelper manageDB = DatabaseHelper.getInstance();
        List<User> userResult = manageDB.daoSession.getUserDao().queryBuilder().list();
        if (userResult != null) {
        manageDB.daoSession.clear();

        manageDB.daoSession.getActionPointsDao().deleteAll();
        manageDB.daoSession.getCardDao().deleteAll();
        manageDB.daoSession.getCardExtPropertiesDao().deleteAll();
        manageDB.daoSession.getCardOfferPointsDao().deleteAll();
        manageDB.daoSession.getCategoryDao().deleteAll();
        manageDB.daoSession.getCommercialDao().deleteAll();
        manageDB.daoSession.getLoyaltyDao().deleteAll();
        manageDB.daoSession.getOfferDao().deleteAll();
        manageDB.daoSession.getOfficeDao().deleteAll();
        manageDB.daoSession.getPartnerCardsDao().deleteAll();
        manageDB.daoSession.getPartnerDao().deleteAll();
        manageDB.daoSession.getPartnerExtPropertiesDao().deleteAll();
        manageDB.daoSession.getPartnerStaffDao().deleteAll();
        manageDB.daoSession.getUserCardDao().deleteAll();
        manageDB.daoSession.getUserOfferDao().deleteAll();
        manageDB.daoSession.getUserPartnerDao().deleteAll();
        manageDB.daoSession.getUserTransactionDao().deleteAll();
        manageDB.daoSession.getWallMessageDao().deleteAll();
        manageDB.daoSession.getMessageLikeDao().deleteAll();
        manageDB.daoSession.getCityDao().deleteAll();
        manageDB.daoSession.getZipCodeDao().deleteAll();
        manageDB.daoSession.getUserNotificationDao().deleteAll();
        }
    }

    /**
     * Returns true when the server key and the local key differ, counting null against a value as
     * a difference. Examples: 5 and 5 give false, null and null give false, null and 5 give true.
     */
    public static boolean compareKeys(Long srvKey, Long dbKey) {
        return ((srvKey==null && dbKey!=null)
                || (srvKey!=null && dbKey==null)
                || (srvKey!=null && dbKey!=null && !srvKey
                .equals(dbKey)));
    }

    /**
     * Shows a dialog that can't be dismissed, except by OK. OK opens this app's Play Store page
     * and then finishes the calling activity, if the context is one.
     */
    public static void manageVersion(final Context context, String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setMessage(message);
        builder1.setCancelable(false);

        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        try {
                            // Tries the store app's market URI first. If no activity handles it,
                            // the catch opens the same page over https instead.
                            intent.setData(Uri.parse("market://details?id=hr.velneto.loyaltybonus"));
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=hr.velneto.loyaltybonus"));
                            context.startActivity(intent);
                        }

                        if(context instanceof Activity) {
                            ((Activity)context).finish();
                        }
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Tries to open the page inside the Facebook app through its fb URI. If starting that throws,
     * for example because no app handles it, the plain URL is opened instead.
     */
    public static void OpenFacebook(Activity pActivity, String pUrl) {
        try {

            Uri uri = Uri.parse("fb://facewebmodal/f?href=" + pUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            pActivity.startActivity(intent);

        } catch (Exception e) {

            Uri uri = Uri.parse(pUrl);
            pActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }
    }

    /**
     * An empty user name opens the Twitter app's home. Otherwise it opens that user's profile. If
     * the app intent fails, the profile is opened on the web.
     */
    public static void OpenTwitter(Activity pActivity, String pUserName) {
        try {
            Uri uri;
            if(pUserName.equals("")) {
                uri = Uri.parse("twitter://");
            }
            else {
                uri = Uri.parse("twitter://user?screen_name=" + pUserName);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            pActivity.startActivity(intent);

        } catch (Exception e) {

            Uri uri = Uri.parse("https://twitter.com/#!/" + pUserName);
            pActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }
    }

    public static void OpenWebPage(Activity pActivity, String pUrl) {
        String s = (pUrl.startsWith("http://") || pUrl.startsWith("https://"))
                ? pUrl
                : "http://" + pUrl;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
        pActivity.startActivity(browserIntent);
    }

    /**
     * Wraps the mailto intent in a chooser titled from resources. FLAG_ACTIVITY_NEW_TASK is added
     * to the chooser itself.
     */
    public static void OpenEmail(Activity pActivity, String pEmail) {
        Uri sendTo = Uri.fromParts("mailto", pEmail, null);

        Intent intent = new Intent(Intent.ACTION_SENDTO, sendTo);
        Intent chooserIntent = Intent.createChooser(intent, pActivity.getResources().getString(R.string.text_send_email));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pActivity.startActivity(chooserIntent);
    }

    /**
     * Subject and body are URL-encoded as UTF-8 into the mailto query. UTF-8 is a charset every
     * Java runtime supports, so the empty catch is not expected to run.
     */
    public static void OpenEmail(Activity pActivity, String pEmail, String pSubject, String pBody) {
        try {
            String uriText = "mailto:" + pEmail +
                    "?subject=" + URLEncoder.encode(pSubject, "UTF-8") +
                    "&body=" + URLEncoder.encode(pBody, "UTF-8");
            Uri uri = Uri.parse(uriText);

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(uri);
            pActivity.startActivity(Intent.createChooser(sendIntent, "Send email"));
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * ACTION_DIAL opens a dialer with the number filled in and places no call, so no call
     * permission is needed.
     */
    public static void OpenPhone(Activity pActivity, String pTelefoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + pTelefoneNumber));
        Intent chooserIntent = Intent.createChooser(intent, pActivity.getResources().getString(R.string.text_call));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pActivity.startActivity(chooserIntent);
    }

}
