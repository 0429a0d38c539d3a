package com.dalteza.fusionapplication.feature.braxos;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BraxosElevatorViewModelNameProvider implements Factory<String> {
  /**
   * Supplies the elevator view model's class name string through Preconditions.checkNotNullFromProvides.
   */
  public static String provideName() {
    return Preconditions.checkNotNullFromProvides(BraxosElevatorViewModelName.getName());
  }

  @Override
  public String get() {
    return provideName();
  }
}
