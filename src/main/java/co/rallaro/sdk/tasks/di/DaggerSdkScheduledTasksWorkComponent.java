/*
 * Component that hands out AdvertiserReStarter instances from one
 * SdkScheduledTasksDependenciesModule. The module must be passed to the builder before build();
 * the component holds it for its whole life. Every advertiserReStarter() call delegates to the
 * module's provide method, so this component keeps no cached instance of its own.
 */
package co.rallaro.sdk.tasks.di;

import co.rallaro.sdk.dimodules.SdkScheduledTasksDependenciesModule;
import co.rallaro.sdk.dimodules.SdkScheduledTasksDependenciesModule_ProvideAdvertiserReStarterFactory;
import co.rallaro.sdk.tasks.advertiserguard.AdvertiserReStarter;

import dagger.internal.Preconditions;

public final class DaggerSdkScheduledTasksWorkComponent implements SdkScheduledTasksWorkComponent {
  private final SdkScheduledTasksDependenciesModule sdkScheduledTasksDependenciesModule;

  private final DaggerSdkScheduledTasksWorkComponent sdkScheduledTasksWorkComponent = this;

  private DaggerSdkScheduledTasksWorkComponent(
      SdkScheduledTasksDependenciesModule sdkScheduledTasksDependenciesModuleParam) {
    this.sdkScheduledTasksDependenciesModule = sdkScheduledTasksDependenciesModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public AdvertiserReStarter advertiserReStarter() {
    // Calls the module on every request; whether the same object comes back depends only on the
    // module.
    return SdkScheduledTasksDependenciesModule_ProvideAdvertiserReStarterFactory.provideAdvertiserReStarter(sdkScheduledTasksDependenciesModule);
  }

  public static final class Builder {
    private SdkScheduledTasksDependenciesModule sdkScheduledTasksDependenciesModule;

    private Builder() {
    }

    public Builder sdkScheduledTasksDependenciesModule(
        SdkScheduledTasksDependenciesModule sdkScheduledTasksDependenciesModule) {
      // Passing null fails here immediately rather than at build time.
      this.sdkScheduledTasksDependenciesModule = Preconditions.checkNotNull(sdkScheduledTasksDependenciesModule);
      return this;
    }

    public SdkScheduledTasksWorkComponent build() {
      // Throws if the module setter was never called, so a component can't exist without its
      // module.
      Preconditions.checkBuilderRequirement(sdkScheduledTasksDependenciesModule, SdkScheduledTasksDependenciesModule.class);
      return new DaggerSdkScheduledTasksWorkComponent(sdkScheduledTasksDependenciesModule);
    }
  }
}
