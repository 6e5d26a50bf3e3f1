package hr.velneto.loyaltybonus.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

/**
 * RoboSpice service that registers AzureAPI and serializes it with Gson, using custom Date
 * handling.
 */
public class MyRetrofitGsonSpiceService extends RetrofitGsonSpiceService {

    @Override
    public void onCreate() {
        super.onCreate();
        // The interface must be registered here, or requests typed on AzureAPI cannot obtain a
        // service.
        addRetrofitInterface(AzureAPI.class);
    }

    @Override
    protected String getServerUrl() {
        return System.getProperty("loyaltybonus.server.url", "https://loyalty-api.example/api/");
    }

    @Override
    protected Converter createConverter() {
        // registers a JSON serializer and deserializer for Date objects
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, dateJsonSerializer)
                .registerTypeAdapter(Date.class, dateJsonDeserializer)
                .create();
        // UTF-8 is used for both request and response bodies.
        return new GsonConverter(gson, "UTF-8");
    }

    // Json serializer for type Date
    JsonSerializer<Date> dateJsonSerializer = new JsonSerializer<Date>() {
        // Each adapter keeps its own format instances, so serializing and deserializing do not
        // share formatter state.
        final DateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        final DateFormat date = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public JsonPrimitive serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // A Date at midnight in the device zone is written as date only ("yyyy-MM-dd"). Any
            // other Date gets the full timestamp with milliseconds.
            // No time zone is written, so the device's default zone applies.
            return dateTime.format(src).endsWith("T00:00:00.000") ? new JsonPrimitive(date.format(src)) : new JsonPrimitive(dateTime.format(src));
        }
    };
    // Json Deserializer for type Date
    JsonDeserializer dateJsonDeserializer = new JsonDeserializer<Date>() {

        final DateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        final DateFormat dateTimeSeconds = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        final DateFormat date = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public Date deserialize(final JsonElement json, final Type pTypeOfT,
                                final JsonDeserializationContext context) throws JsonParseException {
            Date d;
            try {
                // The full timestamp is tried first. Input without milliseconds or without a time
                // part fails here and falls through to the format without milliseconds or to the
                // date-only format.
                d = dateTime.parse(json.getAsString());
            } catch (ParseException e) {
                try {
                    // fall back to the timestamp without milliseconds, or to the date-only format
                    d = (json.getAsString().indexOf('T') > 0 ? dateTimeSeconds : date).parse(json.getAsString());
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    // If neither format matches, the field deserializes to null instead of failing
                    // the whole response.
                    d = null;
                }
            }

            return d;
        } // deserialize
    }; // json deserialize
}
