package co.rallaro.sdk.api;

/** An entry of the user's timeline (unlocks and other events), as the server sends it. */
public class HistoryEntry {
}
