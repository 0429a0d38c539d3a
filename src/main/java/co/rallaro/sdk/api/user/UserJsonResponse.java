package co.rallaro.sdk.api.user;

public class UserJsonResponse {
}
