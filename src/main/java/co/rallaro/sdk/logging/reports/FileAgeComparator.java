package co.rallaro.sdk.logging.reports;

public class FileAgeComparator {
}
