/*
 * Supplies a Retrofit response converter only for String return types and returns null otherwise,
 * so Retrofit falls through to the next registered factory.
 */
package payment;

import app.payment.util.AndroidUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class PlainTextConverterFactory extends Converter.Factory {

    @Override
    public final Converter responseBodyConverter(Type type, Annotation[] annotationArray,
                                                 Retrofit retrofit) {

        if (String.class.equals(type)) {
            return new AndroidUtils(13);
        }

        return null;
    }

    static {
        // The parsed media type is discarded; the block only runs the parse once at class load.
        try {
            MediaType.parse("text/plain");
        } catch (IllegalArgumentException ignored) {
        }

    }
}
