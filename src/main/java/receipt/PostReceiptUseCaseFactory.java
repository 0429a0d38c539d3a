/*
 * Obtains a PostReceiptUseCase from ReceiptsModule for a given ReceiptsApi, and throws instead of
 * returning a null result.
 */
package receipt;

import co.rallaro.telemetry.collectors.receipts.PostReceiptUseCase;
import dagger.internal.Preconditions;
import receipts.ReceiptsApi;

public final class PostReceiptUseCaseFactory {
  public PostReceiptUseCaseFactory() {
  }

  public static PostReceiptUseCase providePostReceiptUseCase(ReceiptsModule instance,
      ReceiptsApi service) {
    PostReceiptUseCase phoneClient = instance.providePostReceiptUseCase(service);
    return Preconditions.checkNotNullFromProvides(phoneClient);
  }
}
