package co.rallaro.sdk.api;

import co.rallaro.sdk.api.cards.CardsResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Accesses APIs outside the main API.
 */
public interface AuxApi {
  /**
   * GET request to download colour test results as a PDF binary.
   *
   * @param personIdentifier value of the dob query parameter
   * @param deviceId         value of the barcode query parameter
   * @return a raw PDF file.
   */
  @Headers("accept: application/pdf")
  @GET("/health/incidents/color-pdf")
  @Streaming
  Call<ResponseBody> getColorPdf(@Query("dob") String personIdentifier,
                                 @Query("barcode") String deviceId);

  /**
   * GET request to download colour test results as an object.
   *
   * @param personIdentifier value of the dob query parameter
   * @param deviceId         value of the barcode query parameter
   * @return colour test results data object
   */
  @GET("/health/incidents/color-test")
  Call<ColorTest> getColorTest(@Query("dob") String personIdentifier,
                               @Query("barcode") String deviceId);

  /**
   * POST request to send the self report survey responses.
   *
   * @param surveyQuestions the survey responses.
   * @return none.
   */
  @POST("health/exposure/reports/self")
  Call<Void> postHealthSurvey(@Body SelfReportSurveyResponses surveyQuestions);

  /**
   * Both PUT methods send to the same documents route with different body types. Paths starting
   * with a slash, like this one and the colour endpoints, are resolved by Retrofit from the host
   * root and drop any path the base URL has; paths without one stay relative to it.
   */
  @PUT("/health/exposure/reports/documents")
  Call<Void> postVaccinationResult(@Body VaccineResultBody vaccineResult);

  /**
   * Same route and verb as postVaccinationResult; only the serialised body differs.
   */
  @PUT("/health/exposure/reports/documents")
  Call<Void> postVaccinationOrTestResult(@Body VaccineTestResult vaccineTestResult);

  /**
   * GET request to download the self report survey.
   *
   * @return self report survey data object
   */
  @GET("health/self-report-questions")
  Call<SelfReportSurvey> getHealthSurvey();

  /**
   * GET request to download the current user's cards.
   *
   * @return cards data object
   */
  @GET("identity/me/cards?limit=100")
  Call<CardsResponse> getCards();

  /**
   * GET request to download a card.
   *
   * @param id the id of the card to fetch.
   * @return card data object
   */
  @GET("identity/cards/{id}")
  Call<Card> getCard(@Path("id") String id);

  /**
   * POST request to accept an offer.
   *
   * @param id the id of the card to accept.
   * @return none.
   */
  @POST("identity/cards/{id}/accept")
  Call<Void> acceptCard(@Path("id") String id);


  /**
   * POST request to reject an offer.
   *
   * @param id the id of the card to reject.
   * @return none.
   */
  @POST("identity/cards/{id}/reject")
  Call<Void> rejectCard(@Path("id") String id);
}
