// Part of the stand-in for the app's REST backend (tests and local runs): JSON, date and sorting helpers
// shared by the route classes.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

final class Json {

    static final ZoneId ZONE = ZoneId.systemDefault();
    /** "yyyy-MM-dd'T'HH:mm:ssZ", e.g. 2025-03-01T10:15:30-0300: what the app's DateUtils parses. */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    /** veiculo_dtCadastro's format. */
    static final DateTimeFormatter REGISTERED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Json() {
    }

    /** A member as text (numbers and booleans too), null when missing or JSON null. */
    static String str(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? null : element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** A string array member as a list (null elements dropped), empty when missing. */
    static List<String> strings(JsonObject object, String key) {
        List<String> list = new ArrayList<>();
        JsonElement element = object == null ? null : object.get(key);
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) if (!item.isJsonNull()) list.add(item.getAsString());
        }
        return list;
    }

    static JsonArray array(List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) array.add(value);
        return array;
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            String key = (String) keysAndValues[i];
            if (value instanceof JsonElement) object.add(key, (JsonElement) value);
            else if (value instanceof Number) object.addProperty(key, (Number) value);
            else if (value instanceof Boolean) object.addProperty(key, (Boolean) value);
            else object.addProperty(key, value == null ? null : value.toString());
        }
        return object;
    }

    /** A copy without the server's own "_" members. */
    static JsonObject publicCopy(JsonObject object) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (!entry.getKey().startsWith("_")) copy.add(entry.getKey(), entry.getValue().deepCopy());
        }
        return copy;
    }

    static String iso(ZonedDateTime time) {
        return ISO.format(time);
    }

    /** Parses the app's date parameters: ISO with a -0300 or -03:00 offset, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". */
    static ZonedDateTime parseDate(String value, String name) {
        if (isEmpty(value)) throw new Request.ApiError(400, "Parâmetro obrigatório ausente: " + name + ".");
        String text = value.trim().replace(' ', value.trim().length() > 19 ? '+' : ' ');
        try {
            if (text.length() == 10) return LocalDate.parse(text).atStartOfDay(ZONE);
            if (text.length() == 19) return LocalDateTime.parse(text, REGISTERED).atZone(ZONE);
            return text.charAt(text.length() - 3) == ':' ? ZonedDateTime.parse(text) : ZonedDateTime.parse(text, ISO);
        } catch (DateTimeParseException e) {
            throw new Request.ApiError(400, "Data inválida em " + name + ": " + value + ".");
        }
    }

    /**
     * Sorts by the app's order codes: "field_asc" or "field_desc", "@" joins criteria, a criterion without
     * a suffix takes the direction of the next one (e.g. "ultima_data@id_servico_desc"). Numbers compare
     * as numbers, other values as case-insensitive text; missing values come first in ascending order.
     */
    static <T> void sort(List<T> items, String order, final BiFunction<T, String, JsonElement> field) {
        if (isEmpty(order)) return;
        String[] parts = order.split("@");
        Comparator<T> comparator = null;
        for (int i = 0; i < parts.length; i++) {
            boolean descending = false;
            for (int j = i; j < parts.length; j++) {
                if (parts[j].endsWith("_asc") || parts[j].endsWith("_desc")) {
                    descending = parts[j].endsWith("_desc");
                    break;
                }
            }
            final String name = parts[i].replaceAll("_(asc|desc)$", "");
            Comparator<T> next = (a, b) -> compare(field.apply(a, name), field.apply(b, name));
            if (descending) next = next.reversed();
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        Collections.sort(items, comparator);
    }

    private static int compare(JsonElement a, JsonElement b) {
        boolean aMissing = a == null || a.isJsonNull();
        boolean bMissing = b == null || b.isJsonNull();
        if (aMissing || bMissing) return Boolean.compare(!aMissing, !bMissing);
        String x = a.isJsonPrimitive() ? a.getAsString() : a.toString();
        String y = b.isJsonPrimitive() ? b.getAsString() : b.toString();
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isBoolean()) return Boolean.compare(a.getAsBoolean(), b.getAsBoolean());
        try {
            return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
        } catch (NumberFormatException e) {
            return x.compareToIgnoreCase(y);
        }
    }
}
