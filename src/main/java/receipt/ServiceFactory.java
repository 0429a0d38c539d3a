/*
 * Dagger factory that builds a ReceiptsApi by handing the OkHttpClient and TokenAuthInterceptor
 * from its providers to ReceiptsModule. DaggerReceiptComponent wraps it in DoubleCheck, so its get
 * runs once per component.
 */
package receipt;

import app.network.TokenAuthInterceptor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import receipts.ReceiptsApi;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ServiceFactory implements Factory<ReceiptsApi> {
  private final ReceiptsModule receiptModule;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<TokenAuthInterceptor> remoteSourceProvider;

  public ServiceFactory(ReceiptsModule receiptModule,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<TokenAuthInterceptor> remoteSourceProvider) {
    this.receiptModule = receiptModule;
    this.okHttpClientProvider = okHttpClientProvider;
    this.remoteSourceProvider = remoteSourceProvider;
  }

  public static ServiceFactory create(ReceiptsModule receiptModule,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<TokenAuthInterceptor> remoteSourceProvider) {
    return new ServiceFactory(receiptModule, okHttpClientProvider, remoteSourceProvider);
  }

  public static ReceiptsApi provideService(ReceiptsModule instance,
      OkHttpClient okHttpClient, TokenAuthInterceptor authenticationRemoteDataSource) {
    // A null api from the module throws here instead of being returned.
    ReceiptsApi phoneClient = instance.provideReceiptsApi(okHttpClient, authenticationRemoteDataSource);
    return Preconditions.checkNotNullFromProvides(phoneClient);
  }

  @Override
  public ReceiptsApi get() {
    // get itself caches nothing. Each call asks both providers and the module again.
    return provideService(receiptModule, okHttpClientProvider.get(), remoteSourceProvider.get());
  }
}
