package co.rallaro.sdk.api;

/** How a command's token cursor is checked, as the server sends it. */
public class TokenCursorCheck {
}
