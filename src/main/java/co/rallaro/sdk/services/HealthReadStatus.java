package co.rallaro.sdk.services;

public class HealthReadStatus {
}
