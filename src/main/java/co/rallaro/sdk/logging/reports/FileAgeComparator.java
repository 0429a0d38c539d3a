package co.rallaro.sdk.logging.reports;

import java.util.Comparator;

/**
 * Orders rotated log file names oldest first: a name is the prefix followed by its number, and a
 * higher number is an older file.
 */
public class FileAgeComparator implements Comparator<String> {
    private final String prefix;

    public FileAgeComparator(String prefix) {
        this.prefix = prefix;
    }

    private long number(String name) {
        String digits = name.startsWith(prefix) ? name.substring(prefix.length()).replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    @Override
    public int compare(String a, String b) {
        return Long.compare(number(b), number(a));
    }
}
